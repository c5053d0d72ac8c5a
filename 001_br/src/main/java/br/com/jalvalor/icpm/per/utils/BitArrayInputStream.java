package br.com.jalvalor.icpm.per.utils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream read bit by bit, most significant bit first; the reader counterpart of
 * BitArrayOutputStream. Reading past the end of the data throws EOFException.
 */
public class BitArrayInputStream extends InputStream {

	private final InputStream in;
	private int currentByte;
	private int bitsLeft;

	public BitArrayInputStream(byte[] data) {
		this(new ByteArrayInputStream(data));
	}

	public BitArrayInputStream(InputStream in) {
		this.in = in;
	}

	public int readBit() throws IOException {
		if (bitsLeft == 0) {
			currentByte = in.read();
			if (currentByte < 0) {
				throw new EOFException("No more bits to read");
			}
			bitsLeft = 8;
		}
		bitsLeft--;
		return (currentByte >>> bitsLeft) & 1;
	}

	/**
	 * Reads nbits, most significant first; readBits(0) gives 0.
	 */
	public int readBits(int nbits) throws IOException {
		int result = 0;
		for (int i = 0; i < nbits; i++) {
			result = (result << 1) | readBit();
		}
		return result;
	}

	/**
	 * The next 8 bits, wherever they start. Unlike InputStream, the end of the data throws
	 * EOFException instead of returning -1.
	 */
	public int read() throws IOException {
		return readBits(8);
	}

	/**
	 * Fills all len bytes or throws EOFException, so a length read from corrupt data cannot make
	 * a caller loop.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		for (int i = off; i < off + len; i++) {
			b[i] = (byte) readBits(8);
		}
		return len;
	}
}
