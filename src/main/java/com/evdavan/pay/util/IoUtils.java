package com.evdavan.pay.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public final class IoUtils {

    public static final char separator = File.separatorChar;

    /**
     * Set by printing an empty line, so it matches what PrintWriter.println emits on this
     * platform.
     */
    public static final String lineSeparator;
    static {
        // The byte constructor gives a small builder; only one separator is written.
        StringBuilderWriter stringWriter = new StringBuilderWriter((byte) 0);

        PrintWriter printWriter = new PrintWriter(stringWriter);
        printWriter.println();

        lineSeparator = stringWriter.toString();
        printWriter.close();
    }

    private static long copy(Reader input, Writer output) throws IOException {
        // Copies in 4K-char chunks. The total is a long so counts past Integer.MAX_VALUE do not
        // overflow.
        char[] buffer = new char[4 * 1024];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Loads data from an InputStream into a byte[] until EOF.
     *
     * @param inputStream The InputStream to load data from.
     * @return byte[] containing all the data.
     * @throws IOException
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // Reads to EOF without closing the stream, which stays the caller's. An empty stream gives
        // a zero-length array.
        GrowableByteStream buffer = new GrowableByteStream();
        byte[] bytes = new byte[4 * 1024];
        int byteCount;
        while ((byteCount = inputStream.read(bytes)) != -1) {
            buffer.write(bytes, 0, byteCount);
        }
        return buffer.toByteArray();
    }

    /**
     * Loads data from an InputStream into a String until EOF.
     *
     * @param in The InputStream to load data from.
     * @return String containing all the data.
     * @throws IOException
     */
    public static String readString(InputStream in) throws IOException {
        StringBuilderWriter writer = new StringBuilderWriter();
        // No charset is given, so the platform default decodes. The stream is not closed.
        Reader reader = new InputStreamReader(in);
        copy(reader, writer);
        return writer.toString();
    }
}
