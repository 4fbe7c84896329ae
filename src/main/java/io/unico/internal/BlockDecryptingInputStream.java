/*
 * Decrypts a stream of 8-byte ciphertext blocks and returns the plaintext through read, skip and
 * available. Bytes come through a 4096-byte buffer one block at a time, and one byte is always
 * read ahead so the last block can be recognised and its final byte used as a padding count. Each
 * block passes through a Feistel-style loop of 5 to 16 rounds, keyed by four 32-bit subkeys built
 * from a 64-bit key. In mode 3 the result is also XORed with the previous ciphertext block,
 * starting from the iv.
 */
package io.unico.internal;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockDecryptingInputStream extends FilterInputStream {

	/**
	 * Only the value 3 changes behaviour: it turns on chaining with the previous ciphertext block.
	 */
	private int mode;
	
	/** next byte read ahead from the underlying stream */
	private int nextByte = Integer.MAX_VALUE;
	
	/**
	 * Position of the current block within its cycle, running from 1 to cycleLength.
	 */
	private int blockCounter = 1;
	/** key for encrypted data */
	private int keyA;
	private int keyB;
	private int keyC;
	private int keyD;
	private int rounds;
	/** current block of data being read */
	private byte[] block = new byte[8];
	/** previous block of data read */
	private byte[] previous = new byte[8];
	/** save the current block for next decryption */
	private byte[] saved = new byte[8];
	/** next read position within block */
	private int blockPos = block.length;
	private int blockLength = block.length;
	
	/**
	 * sqrt(5)-1 times 2^15 is about 40503.48; the cast truncates this to 40503, which does not fit
	 * a short and wraps to -25033.
	 */
	private static final short delta = (short)(Math.pow(2, 15) * (Math.sqrt(5) - 1));
	
	private final int signalRound;
	private final int cycleLength;

	public BlockDecryptingInputStream(
		InputStream stream, int[] key, int laneNum, byte[] iv, int rounds, int mode
	) {
		// Passing equal signalRound and cycleLength (100 and 100) makes every block get decrypted.
		this(stream, key, laneNum, iv, rounds, mode, 100, 100);
	}

	private BlockDecryptingInputStream(
		InputStream stream, int[] key, 
		int laneNum, byte[] iv, int rounds, int mode,
		int signalRound, int cycleLength
	) {
		super(new BufferedInputStream(stream, 4096));
		// The round count is clamped to 5..16, so 3 becomes 5 and 20 becomes 16.
		this.rounds = Math.min(Math.max(rounds, 5), 16);
		this.mode = mode;
		if (mode == 3) {
			// In mode 3, iv must hold at least 8 bytes; they seed the chaining block.
			System.arraycopy(iv, 0, previous, 0, block.length);
		}
		// key[0] forms the high 32 bits and key[1] the low 32 bits; masking key[1] keeps its sign
		// bit out of the high half.
		long keyLong = ((long)key[0] << 32) | ((long)key[1] & 0xFFFFFFFFL);
		initKeys(keyLong, laneNum);
		this.signalRound = signalRound;
		this.cycleLength = cycleLength;
	}

	/**
	 * A non-zero laneNum takes keyA from the low half of v and keyD from the high half, and mixes
	 * laneNum into keyB by XOR and into keyC by multiplication.
	 */
	private void initKeys(long v, int laneNum) {
		if (laneNum == 0) {
			deriveKeys(v);
		} else {
			keyA = (int) (v);
			keyB = laneNum ^ keyA;
			int keyC0 = keyA * laneNum;
			keyC = keyC0;
			keyD = (int) ((v >> 32));
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Reads one byte at a time through readBlock. At end of data it returns the i - off bytes
		// already copied, or -1 if none were copied.
		int end = off + len;
		for (int i = off; i < end; i++) {
			readBlock();
			if (this.blockPos >= blockLength) {
				// no more data left in stream
				return i == off ? -1 : len - (end - i);
			}
			b[i] = block[blockPos++];
		}
		return len;
	}

	@Override
	public long skip(long n) throws IOException {
		// Skips by reading, so skipped bytes are still decrypted and the chaining state stays in
		// step; it stops early at end of data.
		long i = 0;
		while (i < n) {
			int b = read();
			if (b == -1) {
				return i;
			}
			i++;
		}
		return i;
	}

	@Override
	public int available() throws IOException {
		// May block while the next block is fetched and decrypted; the result never counts past
		// the current block.
		readBlock();
		return blockLength - blockPos;
	}

	@Override
	public int read() throws IOException {
		readBlock();
		if (blockPos >= blockLength) {
			// no more data left in stream
			return -1;
		}
		return block[blockPos++] & 0xFF;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * Loads a new block only once the current one is used up. The read-ahead byte becomes byte 0,
	 * and the remaining bytes are read in a loop because one in.read call may return fewer. A
	 * stream that ends inside a block raises IllegalStateException.
	 */
	private int readBlock() throws IOException {
		if (nextByte == Integer.MAX_VALUE) {
			nextByte = in.read();
		}
		if (blockPos == block.length) {
			block[0] = (byte)nextByte;
			if (nextByte >= 0) {
				// read block, possible less than block.length
				int next = 1;
				while (next < block.length) {
					int num = in.read(block, next, block.length - next);
					if (num <= 0) {
						// eof
						break;
					}
					next += num;
				}
				if (next < block.length) {
					throw new IllegalStateException("unexpected block size");
				}
				// With unequal values, only counters 1..signalRound are decrypted and the rest
				// pass through as read. For example, signalRound 2 with cycleLength 5 decrypts
				// blocks 1, 2, 6 and 7 and leaves blocks 3 to 5 unchanged.
				if (signalRound == cycleLength) {
					decryptBlock();
				} else {
					if (blockCounter <= signalRound) {
						decryptBlock();
					}
					nextRound();
				}
			} else {
				throw new IllegalStateException("unexpected block size");
			}
			this.nextByte = in.read();
			this.blockPos = 0;
			// When the read-ahead hits end of stream, this is the last block and its final
			// decrypted byte is the padding; a value of 3 leaves 5 readable bytes.
			this.blockLength = nextByte < 0 ? (8 - ((int)block[block.length - 1] & 0xFF)) : block.length;
		}
		return blockLength;
	}

	private void decryptBlock() {
		// The ciphertext is copied before it is overwritten, because it becomes the chaining block
		// for the next block.
		if (mode == 3) System.arraycopy(block, 0, saved, 0, block.length);
		int y = (block[0] << 24) & 0xFF000000;
		y += (block[1] << 16) & 0x00FF0000;
		y += (block[2] << 8) & 0x0000FF00;
		y += block[3] & 0x000000FF;
		int z = (block[4] << 24) & 0xFF000000;
		z += (block[5] << 16) & 0x00FF0000;
		z += (block[6] << 8) & 0x0000FF00;
		z += block[7] & 0x000000FF;
		for (int i = 0; i < this.rounds; i++) {
			// Because + binds tighter than ^, each line XORs three sums, such as
			// (delta*(rounds-i)+y) ^ ((y<<4)+keyB) ^ ((y>>>5)+keyD). The delta multiplier counts
			// down from rounds to 1.
			z -= delta * (this.rounds - i) + y ^ (y << 4) + keyB ^ (y >>> 5) + keyD;
			y -= (z << 4) + keyA ^ delta * (this.rounds - i) + z ^ (z >>> 5) + keyC;
		}
		block[0] = (byte)(y >> 24);
		block[1] = (byte)(y >> 16);
		block[2] = (byte)(y >> 8);
		block[3] = (byte)y;
		block[4] = (byte)(z >> 24);
		block[5] = (byte)(z >> 16);
		block[6] = (byte)(z >> 8);
		block[7] = (byte)z;
		if (mode == 3) {
			xtor();
			System.arraycopy(saved, 0, previous, 0, block.length);
		}
	}

	private void xtor() {
		for (int i = 0; i < block.length; i++) {
			block[i] = (byte)(block[i] ^ previous[i]);
		}
	}

	private void nextRound() {
		// Counts 1, 2, ..., cycleLength and then wraps back to 1.
		if (blockCounter < this.cycleLength) {
			blockCounter++;
		} else {
			blockCounter = 1;
		}
	}

	/**
	 * keyA and keyB are the low and high halves of v. keyC is the upper 32 bits of (v>>3)*delta,
	 * where the long product may overflow, and keyD is the low 32 bits of (v>>3)+delta.
	 */
	private void deriveKeys(long v) {
		long v1 = v;
		keyA = (int) (v1);
		long v2 = v1 >> 3;
		keyC = (int)(((v2 * delta) >> 32) & 0xFFFFFFFF);
		keyB = (int) ((v1 >> 32) & 0xFFFFFFFF);
		keyD = (int) (v2 + delta) & 0xFFFFFFFF;
	}
}
