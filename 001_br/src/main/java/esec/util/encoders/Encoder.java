package esec.util.encoders;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encode and decode byte arrays (typically from binary to 7-bit ASCII
 * encodings).
 */
public interface Encoder{

	/**
	 * Encodes data[off] through data[off + length - 1] and writes the result to out.
	 */
	int encode(byte[] data, int off, int length, OutputStream out) throws IOException;

	/**
	 * Decode the encoded data in input and write the resulting data to
	 * output.
	 */
	int decode(byte[] data, int off, int length, OutputStream out) throws IOException;
	
	/**
	 * Decode the encoded String data writing it to the given output
	 * stream.
	 */
	int decode(String data, OutputStream out) throws IOException;

}
