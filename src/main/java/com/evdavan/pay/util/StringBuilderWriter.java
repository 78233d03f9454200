package com.evdavan.pay.util;

import java.io.Serializable;
import java.io.Writer;

/**
 * A Writer over an unsynchronized StringBuilder. close and flush do nothing, so the content stays
 * readable after close.
 */
public final class StringBuilderWriter extends Writer implements Serializable {

    private final StringBuilder builder;

    public StringBuilderWriter() {
        builder = new StringBuilder();
    }

    /**
     * Creates a writer with a small initial capacity; the argument is ignored.
     */
    public StringBuilderWriter(byte ignored) {
        builder = new StringBuilder(4);
    }

    /**
     * Append a character to the target.
     * 
     * @param value The character to append.
     */
    @Override
    public Writer append(char value) {
        builder.append(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Writer append(CharSequence value) {
        // StringBuilder appends "null" for a null sequence.
        builder.append(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Writer append(CharSequence value, int start, int end) {
        builder.append(value, start, end);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flush() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return builder.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(String data) {
        // Null strings are skipped rather than written as "null".
        if (data != null) {
            builder.append(data);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void write(char[] buffer, int offset, int length) {
        // A null buffer is ignored. An out-of-range offset or length still throws from
        // StringBuilder.
        if (buffer != null) {
            builder.append(buffer, offset, length);
        }
    }
}
