/*
 * Interface for stream-based encoders: encode and decode write their output to an OutputStream and
 * return an int, and decode accepts either a byte range or a string.
 */
package br.com.jalvalor.org.bouncycastle.util.encoders;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder
{
    public int encode(byte[] data, int off, int length, OutputStream out) throws IOException;

    public int decode(byte[] data, int off, int length, OutputStream out) throws IOException;

    public int decode(String data, OutputStream out) throws IOException;
}
