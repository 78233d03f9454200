package com.syvetro.io;

import com.evdavan.sdk.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams are read to the end and left open for the caller to close.
 */
public final class IOUtils {

	/**
	 * @return the number of bytes copied, or -1 past Integer.MAX_VALUE
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
		// Forwards; the result is IoUtils.copy's.
		return IoUtils.copy(input, output);
	}

	/**
	 * Decodes with the platform default charset.
	 */
	public static String toString(InputStream input) throws IOException {
		return IoUtils.readToString(input);
	}

	public static String toString(InputStream input, String charset) throws IOException {
		// Buffers the whole stream before decoding; an unknown charset name throws
		// UnsupportedEncodingException, an IOException.
		return new String(IoUtils.toByteArray(input), charset);
	}
}
