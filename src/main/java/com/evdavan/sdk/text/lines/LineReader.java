/*
 * Reads text lines from a byte stream through an 8192-byte buffer. Lines split at '\n', and a '\r'
 * just before it is dropped. A line found within the bytes already buffered is decoded directly. A
 * longer line is gathered in a ByteArrayOutputStream across refills. readLine and close both lock
 * on the stream, and close nulls the buffer so that later reads throw.
 */
package com.evdavan.sdk.text.lines;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

final class LineReader implements Closeable {
    /**
     * The bytes from pos up to end are buffered but not yet returned.
     */
    private int pos;
    private int end;
    private final InputStream in;
    private final Charset charset;
    private byte[] buf;

    public LineReader(InputStream in, Charset charset) {
        this(in, charset, (byte) 0);
    }

    private LineReader(InputStream in, Charset charset, byte buf) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        // Only the single charset Charsets.SUPPORTED is accepted.
        if (!charset.equals(Charsets.SUPPORTED)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.in = in;
        this.charset = charset;
        this.buf = new byte[8192];
    }

    /**
     * At end of stream this throws EOFException, so readLine never returns null. A final fragment
     * with no '\n' is lost when the exception propagates.
     */
    private void fill() throws IOException {
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    public final String readLine() throws IOException {
        synchronized (in) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }
            if (pos >= end) {
                fill();
            }
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    // For the bytes "ab\r\n" with pos 0, the '\n' is at i = 3, so lineEnd is 2 and
                    // the result is "ab".
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // The initial capacity is the leftover byte count plus 80. toString strips a trailing
            // '\r', which may have been the last byte of an earlier fill.
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public final String toString() {
                    int length = (count > 0 && buf[count - 1] == '\r')
                            ? count - 1
                            : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            while (true) {
                out.write(buf, pos, end - pos);
                // Marks the buffer as consumed. If fill throws, the next readLine then sees pos >=
                // end and refills, instead of returning the copied bytes again.
                end = -1;
                fill();
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // When '\n' is the first byte of the new fill, there is nothing more to
                        // copy.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    @Override
    public final void close() throws IOException {
        // A second close finds buf already null and does nothing.
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }
}
