package io.unico.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class used to decode incoming encoded records.
 */
public class DecryptingInputStream extends FilterInputStream {
    private final int blockSize;
    private int bufferPos;
    private int bufferLimit;
    private long[] keyStateA;
    private long[] keyStateB;
    private short keyIndex;
    private byte[] buffer;
    private final int period;
    private final int threshold;
    private int nextByte = Integer.MAX_VALUE;
    private int blockCounter = 1;

    /**
     * @param in       the underlying stream to decrypt.
     * @param state0   the state 0 key value to use.
     * @param state1   the state 1 key value to use.
     * @param state2   the block size, clamped to 4..8 bytes.
     * @param state3   the state 3 key value to use.
     * @param obscurer the bit pattern to use for the obscurer bits.
     */
    public DecryptingInputStream(final InputStream in,
                                 final int state0,
                                 final int state1,
                                 final short state2,
                                 final int state3,
                                 final int obscurer) {
        this(in, state0, state1, state2, state3, obscurer, 100, 100);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int available() throws IOException {
        fill();
        return bufferLimit - bufferPos;
    }

    @Override
    public int read() throws IOException {
        fill();
        if (bufferPos >= bufferLimit) {
            return -1;
        }
        return buffer[bufferPos++] & 0xFF;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        final int stop = off + len;
        for (int i = off; i < stop; i++) {
            fill();
            if (bufferPos >= bufferLimit) {
                return ((i == off) ? -1 : (len - (stop - i)));
            }
            b[i] = buffer[bufferPos++];
        }
        return len;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long skip(final long n) throws IOException {
        long read = 0;
        while ((read < n) && (read() != -1)) {
            read++;
        }
        return read;
    }

    /**
     * Get the buffer filled when the buffer is empty.
     *
     * @return The number of valid bytes in the buffer
     * @throws IOException If an error occurs
     */
    private int fill() throws IOException {
        // Lookahead one byte at a time, since the subsequent block's
        // initial byte indicates if it is the last block so that any
        // pad bytes can be stripped.
        if (nextByte == Integer.MAX_VALUE) {
            nextByte = in.read();
        }
        if (bufferPos == blockSize) {
            // Current block input is exhausted, so decrypt the next block.
            // However, we don't know if there IS a next block yet.
            buffer[0] = (byte) nextByte;
            if (nextByte < 0) {
                // The input ended where another block was expected.
                throw new IllegalStateException("unexpected block size");
            }
            //  Read data into the buffer, ensuring its length is as expected.
            int xferLen = 1;
            int read;
            do {
                read = in.read(buffer, xferLen, blockSize - xferLen);
                if (read <= 0) {
                    break;
                }
                xferLen += read;
            } while (xferLen < blockSize);
            if (xferLen < blockSize) {
                // The input ended inside a block.
                throw new IllegalStateException("unexpected block size");
            }
            if (threshold == period) {
                // We obscure every block.
                xorBuffer();
            } else {
                // We obscure blocks periodically.
                if (blockCounter <= threshold) {
                    xorBuffer();
                }
                advanceBlock();
            }
            // Now look ahead to determine if the above decrypted block is last.
            // If last block, then strip end-of-block pad bytes, if any.
            nextByte = in.read();
            bufferPos = 0;
            bufferLimit = (nextByte >= 0) ? blockSize : (blockSize - (buffer[blockSize - 1] & 0xFF));
        }
        return bufferLimit;
    }

    private DecryptingInputStream(final InputStream in,
                                  final int state0,
                                  final int state1,
                                  final short blockParam,
                                  final int state2,
                                  final int obscurer,
                                  final int limit,
                                  final int period) {
        super(new BufferedInputStream(in, 4096));
        blockSize = Math.min(Math.max(blockParam, 4), 8);
        buffer = new byte[blockSize];
        keyStateA = new long[4];
        keyStateB = new long[4];
        bufferPos = blockSize;
        bufferLimit = blockSize;
        keyStateA = KeyStream.createKeys(state0 ^ obscurer, blockSize ^ obscurer);
        keyStateB = KeyStream.createKeys(state1 ^ obscurer, state2 ^ obscurer);
        this.threshold = limit;
        this.period = period;
    }

    private void advanceBlock() {
        if (blockCounter < period) {
            ++blockCounter;
        } else {
            blockCounter = 1;
        }
    }

    private void xorBuffer() {
        KeyStream.advanceKeys(keyStateA, keyStateB, keyIndex);
        for (int i = 0; i < blockSize; ++i) {
            buffer[i] = (byte) (buffer[i] ^ (keyStateA[keyIndex] >> (i * 8)) & 0xFF);
        }
        keyIndex = (short) ((keyIndex + 1) % 4);
    }
}
