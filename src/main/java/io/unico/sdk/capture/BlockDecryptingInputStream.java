/*
 * Turns an encrypted byte stream into plaintext by decrypting it in 8-byte blocks with a TEA-style
 * Feistel network and by stripping padding from the last block. Every read path goes through
 * fillBlock, which loads the next block only once the current one is used up, decrypts it in
 * place, and peeks one byte ahead to tell whether that block was the final one. The public
 * constructor decrypts every block, while the private one can leave the later blocks of each cycle
 * as plain bytes. Key words, round count and chaining mode are fixed at construction; block,
 * position and the chaining buffer carry state between reads.
 */
package io.unico.sdk.capture;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads 8-byte blocks and decrypts them with a TEA-style cipher; the final block's last byte gives its padding
public class BlockDecryptingInputStream extends FilterInputStream {
    /**
     * Golden-ratio constant scaled by 2^15: the double truncates to 40503, which becomes -25033 as
     * a short, so it is sign-extended wherever it is multiplied.
     */
    private static final short DELTA = (short) (int) ((Math.sqrt(5.0d) - 1.0d) * Math.pow(2.0d, 15.0d));
    private final int encryptedBlockCount;
    private final int blockCycle;
    private int key2;
    private int key3;
    private int key0;
    private int rounds;
    private int mode;
    private int key1;
    /**
     * Lookahead byte from the underlying stream; Integer.MAX_VALUE means nothing has been read
     * yet, and -1 means the stream has ended.
     */
    private int nextByte = Integer.MAX_VALUE;
    /**
     * Number of the current block within its cycle, starting at 1.
     */
    private int blockCounter = 1;
    private byte[] block = new byte[8];
    private byte[] previousBlock = new byte[8];
    /**
     * Holds the ciphertext of the block being decrypted, because decryption overwrites block in
     * place and chaining mode 3 needs that ciphertext for the next block.
     */
    private byte[] cipherCopy = new byte[8];
    /**
     * Starts at 8 so that the first read treats the empty block as used up and loads one.
     */
    private int position = 8;
    /**
     * Count of readable bytes in block; it drops below 8 only for the final block.
     */
    private int blockLength = 8;

    public BlockDecryptingInputStream(InputStream inputStream, int[] keyWords, int keyFactor, byte[] initialVector, int roundCount, int chainingMode) {
        // Passes 100 as both the decrypted-block count and the cycle length, so every block is
        // decrypted.
        this(inputStream, keyWords, keyFactor, initialVector, roundCount, chainingMode, 100, 100);
    }

    private int fillBlock() throws IOException {
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }
        // A new block is loaded only when all 8 positions were consumed; a final block shorter
        // than 8 never reaches position 8, so later calls keep returning its length and reads
        // report end of stream.
        if (this.position == 8) {
            byte[] buffer = this.block;
            int firstByte = this.nextByte;
            buffer[0] = (byte) firstByte;
            // The input must hold at least one block; a final block whose padding byte is 0 is
            // read in full, so the next load finds end of stream here and throws.
            if (firstByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int filled = 1;
            // A single read may return fewer bytes than asked, so this loops until 8 bytes arrive
            // or the stream ends; a trailing partial block throws below.
            do {
                int read = this.in.read(this.block, filled, 8 - filled);
                if (read <= 0) {
                    break;
                }
                filled += read;
            } while (filled < 8);
            if (filled < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            // With equal counts every block is decrypted; otherwise only the first
            // encryptedBlockCount blocks of each blockCycle are, e.g. 2 and 5 decrypt blocks 1–2,
            // pass 3–5 through unchanged, and start again at block 6.
            if (this.encryptedBlockCount == this.blockCycle) {
                decryptBlock();
            } else {
                int counter = this.blockCounter;
                if (counter <= this.encryptedBlockCount) {
                    decryptBlock();
                }
                advanceBlockCounter();
            }
            // Peeking one byte shows whether this block is the last; only then is its last
            // plaintext byte taken as the padding count, e.g. 3 leaves 5 readable bytes.
            int next = this.in.read();
            this.nextByte = next;
            this.position = 0;
            this.blockLength = next < 0 ? 8 - (this.block[7] & 255) : 8;
        }
        return this.blockLength;
    }

    private void advanceBlockCounter() {
        int counter = this.blockCounter;
        int cycle = this.blockCycle;
        if (counter >= cycle) {
            this.blockCounter = 1;
        } else {
            this.blockCounter = counter + 1;
        }
    }

    /**
     * A nonzero keyFactor is mixed into key words 1 and 2; zero falls back to deriveKey.
     */
    private void initKey(long key, int keyFactor) {
        if (keyFactor == 0) {
            deriveKey(key);
            return;
        }
        this.key0 = (int) key;
        this.key1 = keyFactor * this.key0;
        this.key2 = this.key0 ^ keyFactor;
        this.key3 = (int) (key >> 32);
    }

    /**
     * Builds all four round keys from the 64-bit key alone, using its high word and the key
     * shifted right by 3 combined with DELTA.
     */
    private void deriveKey(long key) {
        this.key0 = (int) key;
        long shifted = key >> 3;
        long delta = DELTA;
        this.key1 = (int) ((delta * shifted) >> 32);
        this.key2 = (int) (key >> 32);
        this.key3 = (int) (shifted + delta);
    }

    /**
     * Reverses the chaining by XORing the decrypted block with the previous ciphertext, or with
     * the initial vector for the first block.
     */
    private void xorWithPrevious() {
        int index = 0;
        while (true) {
            byte[] buffer = this.block;
            if (index >= buffer.length) {
                return;
            }
            buffer[index] = (byte) (this.previousBlock[index] ^ buffer[index]);
            index++;
        }
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() throws IOException {
        // Counts only the bytes left in the current block, so the result never exceeds 8 even when
        // more input is buffered.
        fillBlock();
        return this.blockLength - this.position;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public boolean markSupported() {
        return false;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read() throws IOException {
        fillBlock();
        int current = this.position;
        if (current >= this.blockLength) {
            return -1;
        }
        byte[] buffer = this.block;
        this.position = current + 1;
        return buffer[current] & 255;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] target, int offset, int length) throws IOException {
        // Copies byte by byte through the same path as read(), so a request for 0 bytes returns 0
        // and a short read returns index - offset, e.g. offset 2 with 3 bytes copied returns 3.
        int end = offset + length;
        for (int index = offset; index < end; index++) {
            fillBlock();
            int current = this.position;
            if (current >= this.blockLength) {
                return index == offset ? -1 : length - (end - index);
            }
            byte[] buffer = this.block;
            this.position = current + 1;
            target[index] = buffer[current];
        }
        return length;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public long skip(long count) throws IOException {
        long skipped = 0;
        // Skips by reading, so skipped bytes still pass through decryption and keep the chain and
        // the block counter in step.
        while (skipped < count && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    private BlockDecryptingInputStream(InputStream inputStream, int[] keyWords, int keyFactor, byte[] initialVector, int roundCount, int chainingMode, int encryptedBlockCount, int blockCycle) {
        // The 4096-byte buffer absorbs the single-byte reads that the lookahead makes.
        super(new BufferedInputStream(inputStream, 4096));
        // Clamps rounds to 5..16, e.g. 3 becomes 5 and 20 becomes 16.
        this.rounds = Math.min(Math.max(roundCount, 5), 16);
        this.mode = chainingMode;
        // The initial vector is read only in chaining mode 3; in other modes each block is
        // decrypted on its own.
        if (this.mode == 3) {
            System.arraycopy(initialVector, 0, this.previousBlock, 0, 8);
        }
        // The first key word forms the high 32 bits and the second the low 32 bits; masking stops
        // a negative word from sign-extending over the high half.
        initKey(((keyWords[0] & 4294967295L) << 32) | (keyWords[1] & 4294967295L), keyFactor);
        this.encryptedBlockCount = encryptedBlockCount;
        this.blockCycle = blockCycle;
    }

    private void decryptBlock() {
        int chaining = this.mode;
        if (chaining == 3) {
            byte[] current = this.block;
            System.arraycopy(current, 0, this.cipherCopy, 0, current.length);
        }
        byte[] bytes = this.block;
        // Packs the bytes big-endian; the masks keep sign-extended bytes from overwriting the
        // higher bits.
        int left = (bytes[0] << 24) + ((bytes[1] << 16) & 16711680) + ((bytes[2] << 8) & 65280) + (bytes[3] & 255);
        int right = (bytes[4] << 24) + ((bytes[5] << 16) & 16711680) + ((bytes[6] << 8) & 65280) + (bytes[7] & 255);
        // Runs the rounds in reverse: the sum starts at rounds × DELTA and falls by DELTA each
        // round, and right is updated before left, mirroring a TEA encryption round.
        for (int round = 0; round < this.rounds; round++) {
            short s = DELTA;
            right -= (((this.rounds - round) * s + left) ^ ((left << 4) + this.key2)) ^ ((left >>> 5) + this.key3);
            left -= (((right << 4) + this.key0) ^ (s * (this.rounds - round) + right)) ^ ((right >>> 5) + this.key1);
        }
        byte[] output = this.block;
        output[0] = (byte) (left >> 24);
        output[1] = (byte) (left >> 16);
        output[2] = (byte) (left >> 8);
        output[3] = (byte) left;
        output[4] = (byte) (right >> 24);
        output[5] = (byte) (right >> 16);
        output[6] = (byte) (right >> 8);
        output[7] = (byte) right;
        // The XOR comes after decryption, and the saved ciphertext then becomes the chaining value
        // for the next block.
        if (this.mode == 3) {
            xorWithPrevious();
            byte[] saved = this.cipherCopy;
            System.arraycopy(saved, 0, this.previousBlock, 0, saved.length);
        }
    }
}
