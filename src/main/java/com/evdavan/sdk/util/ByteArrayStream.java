/*
 * An in-memory OutputStream that stores bytes in a growing list of chunks instead of one array
 * that is copied on each resize. count is the total number of bytes written, and chunkStart is the
 * stream offset of currentChunk. count - chunkStart is therefore the write position inside
 * currentChunk. toByteArray copies the chunks in order up to count. Writes and toByteArray lock on
 * the instance.
 */
package com.evdavan.sdk.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class ByteArrayStream extends OutputStream {
	private static final byte[] EMPTY = new byte[0];
	private final List<byte[]> chunks = new ArrayList<byte[]>();
	private byte[] currentChunk;
	private int count;
	private int chunkIndex, chunkStart;

	public ByteArrayStream() {
		this((byte) 0);
	}

	private ByteArrayStream(byte ignored) {
		synchronized (this) {
			this.allocateChunk(1024);
		}
	}

	private void allocateChunk(int chunkSize) {
		if (chunkIndex < this.chunks.size() - 1) {
			this.chunkStart += this.currentChunk.length;
			++this.chunkIndex;
			this.currentChunk = this.chunks.get(this.chunkIndex);
		} else {
			if (this.currentChunk == null) {
				this.chunkStart = 0;
			} else {
				// A new chunk at least doubles the last one, or is larger if that is needed to
				// reach the requested total. Example: the last chunk is 2048 bytes with chunkStart
				// 1024, and 10000 bytes are requested; the new chunk is max(4096, 10000-1024)=8976
				// bytes.
				chunkSize = Math.max(this.currentChunk.length << 1, chunkSize - this.chunkStart);
				this.chunkStart += this.currentChunk.length;
			}

			++this.chunkIndex;
			this.currentChunk = new byte[chunkSize];
			this.chunks.add(this.currentChunk);
		}
	}

	public final synchronized byte[] toByteArray() {
		byte[] array;
		int remaining;
		if ((remaining = this.count) != 0) {
			array = new byte[remaining];
			int byteWritten = 0;
			for (byte[] chunk : chunks) {
				int numBytes = Math.min(chunk.length, remaining);
				System.arraycopy(chunk, 0, array, byteWritten, numBytes);
				byteWritten += numBytes;
				remaining -= numBytes;
				if (remaining == 0) {
					break;
				}
			}
		} else {
			array = EMPTY;
		}
		return array;
	}

	/**
	 * Closing does nothing, so the bytes stay readable afterwards.
	 */
	public final void close() throws IOException {
	}

	public final String toString() {
		// Decodes with the platform default charset.
		return new String(this.toByteArray());
	}

	public final synchronized void write(int b) {
		int end;
		// A full chunk puts the position at its length, so a new chunk is started and writing
		// resumes at index 0.
		if ((end = this.count - this.chunkStart) == this.currentChunk.length) {
			this.allocateChunk(this.count + 1);
			end = 0;
		}
		this.currentChunk[end] = (byte) b;
		++this.count;
	}

	public final void write(byte[] b, int off, int len) {
		// The last test rejects an off+len that overflowed to a negative value.
		if (off >= 0 && off <= b.length && len >= 0 && off + len <= b.length && off + len >= 0) {
			if (len != 0) {
				synchronized (this) {
					int newcount = this.count + len;
					int remaining = len;
					int inBufferPos = this.count - this.chunkStart;
					while (remaining > 0) {
						// Copies what fits in the current chunk; allocating for the full newcount
						// makes a newly added chunk big enough for the rest.
						int partLen = Math.min(remaining, this.currentChunk.length - inBufferPos);
						// off + len - remaining is the index of the first source byte not yet
						// copied.
						System.arraycopy(b, off + len - remaining, this.currentChunk, inBufferPos, partLen);
						remaining -= partLen;
						if (remaining > 0) {
							this.allocateChunk(newcount);
							inBufferPos = 0;
						}
					}
					this.count = newcount;
				}
			}
		} else {
			throw new IndexOutOfBoundsException();
		}
	}
}
