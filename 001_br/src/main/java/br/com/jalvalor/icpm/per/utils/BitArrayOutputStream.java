package br.com.jalvalor.icpm.per.utils;

import java.io.OutputStream;

/**
 * Output stream written bit by bit, most significant bit first. Bytes written with write go at
 * the current bit position, not on a byte boundary.
 */
public class BitArrayOutputStream extends OutputStream {

	private byte[] buffer;
	private int bitCount;

	public BitArrayOutputStream() {
		this(64);
	}

	public BitArrayOutputStream(int initialSize) {
		buffer = new byte[Math.max(initialSize, 1)];
	}

	public void writeBit(boolean bit) {
		if ((bitCount >>> 3) == buffer.length) {
			byte[] larger = new byte[buffer.length * 2];
			System.arraycopy(buffer, 0, larger, 0, buffer.length);
			buffer = larger;
		}
		if (bit) {
			buffer[bitCount >>> 3] |= (byte) (0x80 >>> (bitCount & 7));
		}
		bitCount++;
	}

	/**
	 * Any non-zero value writes a 1.
	 */
	public void writeBit(int bit) {
		writeBit(bit != 0);
	}

	/**
	 * Writes the low nbits of value, most significant first.
	 */
	public void writeBits(int value, int nbits) {
		for (int i = nbits - 1; i >= 0; i--) {
			writeBit((value >>> i) & 1);
		}
	}

	/**
	 * Writes the low 8 bits of b.
	 */
	public void write(int b) {
		writeBits(b, 8);
	}

	public void write(byte[] b) {
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len) {
		for (int i = off; i < off + len; i++) {
			writeBits(b[i], 8);
		}
	}

	/**
	 * The bits written so far; the last byte is padded with zero bits.
	 */
	public byte[] toByteArray() {
		byte[] result = new byte[(bitCount + 7) >>> 3];
		System.arraycopy(buffer, 0, result, 0, result.length);
		return result;
	}
}
