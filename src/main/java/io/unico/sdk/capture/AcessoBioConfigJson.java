package io.unico.sdk.capture;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} that decrypts data from the stream.
 */
public class AcessoBioConfigJson extends FilterInputStream {

  private static final int TOTAL_STEPS = 100;

  private final int blockSize;

  private final int resetAt;

  private final int totalSteps;

  private int step = 1;

  private short keyIndex;

  private byte[] buffer;

  private long[] keysA;

  private long[] keysB;

  private int peekedByte = Integer.MAX_VALUE;

  private int bufferPos;

  private int bufferLimit;

  /**
   * Constructs a new stream for reading and decrypting data.
   *
   * @param source the source stream
   * @param keyA1 seed for the first key set
   * @param keyB1 seed for the second key set
   * @param requestedBlockSize the block size, clamped to 4..8
   * @param keyA2 second seed for the second key set
   * @param keyB2 mask applied to all seeds
   */
  public AcessoBioConfigJson(
      InputStream source, int keyA1, int keyB1, short requestedBlockSize, int keyA2, int keyB2) {
    this(source, keyA1, keyB1, requestedBlockSize, keyA2, keyB2, TOTAL_STEPS, TOTAL_STEPS);
  }

  /**
   * Constructs a new stream for reading and decrypting data.
   *
   * @param source the source stream
   * @param keyA1 seed for the first key set
   * @param keyB1 seed for the second key set
   * @param requestedBlockSize the block size, clamped to 4..8
   * @param keyA2 second seed for the second key set
   * @param keyB2 mask applied to all seeds
   * @param resetAt the last step at which blocks are decrypted; equal to {@code totalSteps} means every block is
   *     decrypted
   * @param totalSteps the step count after which the step counter wraps back to {@code 1}
   */
  private AcessoBioConfigJson(
      InputStream source,
      int keyA1,
      int keyB1,
      short requestedBlockSize,
      int keyA2,
      int keyB2,
      int resetAt,
      int totalSteps) {

    super(new BufferedInputStream(source, 4096));
    // Process and set block size
    blockSize = Math.min(Math.max(requestedBlockSize, 4), 8); // limit 4..8
    buffer = new byte[blockSize];
    keysA = new long[4];
    keysB = new long[4];
    // Set buffer pointers to end (nothing read)
    bufferPos = blockSize;
    bufferLimit = blockSize;

    keysA = KeySchedule.createKeys(keyA1 ^ keyB2, blockSize ^ keyB2);
    keysB = KeySchedule.createKeys(keyB1 ^ keyB2, keyA2 ^ keyB2);

    this.resetAt = resetAt;
    this.totalSteps = totalSteps;
  }

  /**
   * Advance to the next step.
   */
  private void advanceStep() {
    if (step < totalSteps) {
      step += 1;
    } else {
      step = 1;
    }
  }

  /**
   * Read and store the next block in the buffer if it is exhausted.
   *
   * @throws IOException if a read exception occurs
   */
  private int fillBuffer() throws IOException {
    if (peekedByte == Integer.MAX_VALUE) {
      peekedByte = in.read();
    }
    // Check if buffer needs to be filled
    if (bufferPos == blockSize) {
      buffer[0] = (byte) peekedByte;
      // The first byte of the block was read ahead; a negative value means no block is left
      if (peekedByte < 0) {
        throw new IllegalStateException("unexpected block size");
      }

      // Read data into buffer
      int bufferFill = 1;
      do {
        int bufferRead = in.read(buffer, bufferFill, blockSize - bufferFill);
        if (bufferRead <= 0) {
          break;
        }
        bufferFill += bufferRead;
      } while (bufferFill < blockSize);

      if (bufferFill < blockSize) {
        // Couldn't read enough bytes to fill the buffer
        throw new IllegalStateException("unexpected block size");
      }

      if (resetAt == totalSteps) {
        transformBlock();
      } else {
        if (step <= resetAt) {
          transformBlock();
        }
        advanceStep();
      }

      // Reset buffer read position and determine limit; the last block holds its padding length in its last byte
      peekedByte = in.read();
      bufferPos = 0;
      bufferLimit = peekedByte < 0 ? blockSize - (buffer[blockSize - 1] & 0xFF) : blockSize;
    }
    return bufferLimit;
  }

  private void transformBlock() {
    // Fill the mask from the key
    KeySchedule.updateKeys(keysA, keysB, keyIndex);
    // Apply mask to buffer
    for (int i = 0; i < blockSize; i++) {
      buffer[i] = (byte) (buffer[i] ^ (keysA[keyIndex] >> (i * 8)) & 0xFFL);
    }
    // Advance key index
    keyIndex = (short) ((keyIndex + 1) % 4);
  }

  @Override
  public int available() throws IOException {
    fillBuffer(); // ensure that buffer is filled
    return (bufferLimit - bufferPos);
  }

  @Override
  public boolean markSupported() {
    return false; // mark/reset not supported
  }

  @Override
  public int read() throws IOException {
    // Read the next block into the buffer if it is exhausted
    fillBuffer();
    // Return -1 if at end of the stream
    if (bufferPos >= bufferLimit) {
      return -1;
    }
    // Return the next byte from the buffer
    return (buffer[bufferPos++] & 0xFF);
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    // Iteratively fill the buffer
    int end = offset + length;
    for (int i = offset; i < end; i++) {
      // Read the next block into the buffer if it is exhausted
      fillBuffer();
      // Break if at end of the stream
      if (bufferPos >= bufferLimit) {
        return (i == offset) ? -1 : length - (end - i);
      }
      // Read from buffer
      buffer[i] = this.buffer[bufferPos++];
    }
    return length;
  }

  @Override
  public long skip(long count) throws IOException {
    long i = 0;
    // Iteratively read until end of stream is reached or count bytes have been read
    for (; i < count && read() != -1; i++) {
      // reading happens in the loop condition
    }
    return i;
  }
}
