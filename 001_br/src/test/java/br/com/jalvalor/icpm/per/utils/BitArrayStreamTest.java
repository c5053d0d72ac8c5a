/*
 * Writes values of mixed bit widths with BitArrayOutputStream, reads them back with
 * BitArrayInputStream, and checks that reads running past the data throw EOFException.
 */
package br.com.jalvalor.icpm.per.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.EOFException;

import org.junit.Test;

public class BitArrayStreamTest {

    @Test
    public void bytesGoAtTheCurrentBitPosition() throws Exception {
        BitArrayOutputStream out = new BitArrayOutputStream(1);
        out.writeBits(5, 3);
        out.write(0xFF);
        // Only offset 1 with length 1 is written, which is the byte 0x34.
        out.write(new byte[] {0x12, 0x34}, 1, 1);
        out.writeBit(true);
        // 101 11111111 00110100 1, padded with zeros
        assertArrayEquals(new byte[] {(byte) 0xBF, (byte) 0xE6, (byte) 0x90}, out.toByteArray());

        BitArrayInputStream in = new BitArrayInputStream(out.toByteArray());
        // A read of zero bits returns 0 and leaves the position unchanged, so the 5 is still read
        // next.
        assertEquals(0, in.readBits(0));
        assertEquals(5, in.readBits(3));
        assertEquals(0xFF, in.read());
        byte[] b = new byte[1];
        assertEquals(1, in.read(b, 0, 1));
        assertEquals(0x34, b[0]);
        assertEquals(1, in.readBit());
    }

    @Test
    public void endOfDataThrows() throws Exception {
        BitArrayInputStream in = new BitArrayInputStream(new byte[] {1, 2});
        // Uses 12 of the 16 bits, leaving 4, so a whole-byte read must throw.
        in.readBits(12);
        try {
            in.read();
            fail();
        } catch (EOFException expected) {
        }
        try {
            // Asking for three bytes from two throws instead of returning a short count.
            new BitArrayInputStream(new byte[] {1, 2}).read(new byte[3], 0, 3);
            fail();
        } catch (EOFException expected) {
        }
    }
}
