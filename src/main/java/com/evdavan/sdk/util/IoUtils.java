/*
 * Copies streams through 4096-element buffers: copy moves bytes from an InputStream to an
 * OutputStream, and copyLarge moves chars from a Reader to a Writer. toByteArray collects a stream
 * into a ByteArrayStream. readToString decodes a stream with the platform default charset into a
 * StringBuilderWriter. No method here closes the streams it reads or writes.
 */
package com.evdavan.sdk.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public final class IoUtils {

    private static final int EOF = -1;

    public static final char FILE_SEPARATOR_CHAR = File.separatorChar;

    /**
     * The platform specific line separator.
     */
    public static final String LINE_SEPARATOR;

    static {
        // A single println into an in-memory writer yields exactly the line separator that
        // PrintWriter uses, captured once at class load.
        final StringBuilderWriter buf = new StringBuilderWriter((byte) 0);
        final PrintWriter out = new PrintWriter(buf);
        out.println();
        LINE_SEPARATOR = buf.toString();
        out.close();
    }

    /**
     * @param input InputStream.
     * @param output OutputStream.
     * @return the number of bytes copied, or -1 if it exceeds Integer.MAX_VALUE
     * @throws java.io.IOException In case of an I/O problem
     */
    public static int copy(final InputStream input, final OutputStream output) throws IOException {
        final byte[] buffer = new byte[4096];
        long count = 0;
        int n = 0;
        // read returns -1 only at end of stream, so a stream that blocks keeps this loop waiting.
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        // The count is a long, so copies beyond Integer.MAX_VALUE bytes still complete; only the
        // return value falls back to -1.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    private static long copyLarge(final Reader input, final Writer output)
            throws IOException {
        // DEFAULT_BUFFER_SIZE is declared below, but as a static final constant it is already set
        // when this runs.
        final char[] buffer = new char[IoUtils.DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (IoUtils.EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Default buffer size (4k).
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    public static byte[] toByteArray(InputStream inputStream) throws IOException {
        final ByteArrayStream output = new ByteArrayStream();
        copy(inputStream, output);
        return output.toByteArray();
    }

    public static String readToString(InputStream inputStream) throws IOException {
        StringBuilderWriter writer = new StringBuilderWriter();
        Reader reader = new InputStreamReader(inputStream);
        copyLarge(reader, writer);
        return writer.toString();
    }

}
