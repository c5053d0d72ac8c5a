/*
 * Round-trips octet strings of several lengths through the unaligned PER streams. Each one sits
 * between a TRUE and a FALSE BOOLEAN, so writing or reading the wrong number of bits shifts the
 * trailing FALSE and fails its check. Each value is filled from a Random seeded with its length,
 * so a failing case repeats the same bytes.
 */
package br.com.jalvalor.icpm.messages.base.types.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import java.util.Random;

import org.junit.Test;

public class OctetStringTest {

    @Test
    public void anyLengthSurvivesBetweenOtherFields() {
        // Empty, one byte, the two-byte length form, exactly one 16K fragment and more than one.
        for (int length : new int[] {0, 1, 200, 16384, 20000, 70000}) {
            byte[] value = new byte[length];
            new Random(length).nextBytes(value);
            UperOutputStream out = new UperOutputStream();
            BOOLEAN.TRUE.encode(out);
            new OctetString(value).encode(out);
            BOOLEAN.FALSE.encode(out);

            UperInputStream in = new UperInputStream(out.toByteArray());
            assertEquals(BOOLEAN.TRUE, new BOOLEAN().decode(in));
            // The length is in the message, so a failure names the case that broke.
            assertArrayEquals("length " + length, value, ((OctetString) new OctetString().decode(in)).getValue());
            assertEquals(BOOLEAN.FALSE, new BOOLEAN().decode(in));
        }
    }
}
