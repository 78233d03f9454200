package com.evdavan.pay.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple OutputStream (like {@link java.io.ByteArrayOutputStream}) that doesn't expose a buffer to
 * callers, and so prevents implicitly sharing the backing byte[].
 */
public final class GrowableByteStream extends OutputStream {

    /**
     * Allocates a new GrowableByteStream with a buffer capacity of the specified size, in bytes.
     *
     * @param initialCapacity The initial size.
     */
    private GrowableByteStream(int initialCapacity) {
        synchronized (this) {
            allocate(initialCapacity);
        }
    }

    /**
     * Allocates a new GrowableByteStream with a default capacity of 1024 bytes.
     */
    public GrowableByteStream() {
        this(1024);
    }

    /**
     * Blocks fill in order. blockStart is the stream offset of currentBlock's first byte, and
     * count - blockStart never exceeds currentBlock.length.
     */
    private final List<byte[]> blocks = new ArrayList<byte[]>();

    private int blockStart;
    private int blockIndex;
    private byte[] currentBlock;

    /**
     * Allocates a new block of the given size, taking into account capacity of previous blocks to
     * minimize the number of new blocks.
     */
    private void allocate(int minSize) {
        if (blockIndex < blocks.size() - 1) {
            // Reuse an existing block.
            blockStart += currentBlock.length;
            blockIndex++;
            currentBlock = blocks.get(blockIndex);
        } else {
            // Allocate a new block.
            int newSize;
            // The first call, from the constructor, takes this branch.
            if (currentBlock == null) {
                newSize = minSize;
                blockStart = 0;
            } else {
                // The new block at least doubles the last one, or reaches minSize measured from
                // the old blockStart. From a full 1024-byte first block, allocate(3000) gives
                // max(2048, 3000 - 0) = 3000, and blockStart moves to 1024.
                newSize = Math.max(currentBlock.length << 1, minSize - blockStart);
                blockStart += currentBlock.length;
            }
            blockIndex++;
            currentBlock = new byte[newSize];
            blocks.add(currentBlock);
        }
    }

    /**
     * Returns a copy of the contents as a byte array.
     */
    public synchronized byte[] toByteArray() {
        // An empty stream returns a shared zero-length array.
        if (count == 0) {
            return emptyBytes;
        }
        byte[] ret = new byte[count];
        int offset = 0;
        int remaining = count;
        // Blocks are filled front to back, so copying in order until count bytes reproduces the
        // writes. The last block may be partly filled.
        for (byte[] buffer : blocks) {
            int bytesToCopy = Math.min(buffer.length, remaining);
            System.arraycopy(buffer, 0, ret, offset, bytesToCopy);
            offset += bytesToCopy;
            remaining -= bytesToCopy;
            if (remaining == 0) {
                break;
            }
        }
        return ret;
    }

    private static final byte[] emptyBytes = new byte[0];

    /**
     * The number of valid bytes in this GrowableByteStream.
     */
    private int count;

    /**
     * Does nothing.
     */
    @Override
    public final void close() throws IOException {
    }

    /**
     * Returns the contents of this GrowableByteStream as a string.
     */
    @Override
    public final String toString() {
        // Decoded with the platform default charset.
        return new String(toByteArray());
    }

    /**
     * Writes the specified byte to this GrowableByteStream.
     */
    @Override
    public final synchronized void write(int i) {
        int localCount = this.count;
        int available = localCount - blockStart;
        // Current block full: the next block begins at count, so writing resumes at its index 0.
        if (available == currentBlock.length) {
            allocate(localCount + 1);
            available = 0;
        }
        currentBlock[available] = (byte) i;
        this.count++;
    }

    /**
     * Writes count bytes from the byte array buffer starting at position index to this
     * GrowableByteStream.
     */
    @Override
    public final void write(byte[] buffer, int offset, int count) {
        // offset + count < 0 catches int overflow of the sum.
        if (offset < 0 || offset > buffer.length || count < 0 || offset + count > buffer.length
                || offset + count < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (count == 0) {
            return;
        }
        synchronized (this) {
            int newCount = this.count + count;
            int available = this.count - blockStart;
            int remaining = count;
            while (remaining > 0) {
                // offset + count - remaining is the next unwritten byte in buffer. When the
                // current block is already full, the first pass copies 0 bytes and then allocates.
                int bytesToCopy = Math.min(remaining, currentBlock.length - available);
                System.arraycopy(buffer, offset + count - remaining, currentBlock, available,
                        bytesToCopy);
                remaining -= bytesToCopy;
                if (remaining > 0) {
                    allocate(newCount);
                    available = 0;
                }
            }
            // count is updated once, after all bytes are copied.
            this.count = newCount;
        }
    }
}
