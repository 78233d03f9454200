/*
 * A Writer that appends everything to one StringBuilder and returns the contents from toString.
 * Null strings and null char arrays passed to write are ignored. close and flush do nothing, so
 * the writer stays usable and readable after closing. The byte-argument constructor only starts
 * the builder at capacity 4, as IoUtils does for the short line separator.
 */
package com.evdavan.sdk.util;

import java.io.Serializable;
import java.io.Writer;

public final class StringBuilderWriter extends Writer implements Serializable {
    private final StringBuilder builder;

    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    public StringBuilderWriter(byte ignored) {
        this.builder = new StringBuilder(4);
    }

    public final Writer append(char value) {
        this.builder.append(value);
        return this;
    }

    public final Writer append(CharSequence value) {
        this.builder.append(value);
        return this;
    }

    public final Writer append(CharSequence value, int start, int end) {
        this.builder.append(value, start, end);
        return this;
    }

    public final void close() {
    }

    public final void flush() {
    }

    public final String toString() {
        return this.builder.toString();
    }

    public final void write(String value) {
        if (value != null) {
            this.builder.append(value);
        }

    }

    /**
     * Writer's write(int) and write(char[]) pass their chars to this method.
     */
    public final void write(char[] value, int offset, int length) {
        if (value != null) {
            this.builder.append(value, offset, length);
        }

    }
}
