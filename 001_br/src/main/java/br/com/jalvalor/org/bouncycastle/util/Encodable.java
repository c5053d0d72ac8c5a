package br.com.jalvalor.org.bouncycastle.util;

import java.io.IOException;

/**
 * Implemented by objects that can produce a byte encoding of themselves.
 */
public interface Encodable
{
    /**
     * Return an encoding of the implementing object.
     * 
     * @return byte buffer containing the implementing objects.
     * @throws java.io.IOException
     */
    byte[] getEncoded() throws IOException;
}
