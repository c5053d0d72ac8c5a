/*
 * Checks the bounded integer message types. check encodes 0 and the type's maximum, decodes them
 * and expects equal values. It also expects EsecRuntimeException when encoding each refused value.
 * For example, Nat8 must take 0 and 255 and refuse -1 and 256, and Nat32 must refuse -1 and
 * Integer.MIN_VALUE.
 */
package br.com.jalvalor.icpm.messages.base.types.numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.lang.EsecRuntimeException;

import java.util.function.IntFunction;

import org.junit.Test;

public class NumericTest {

    /**
     * 0 and max survive a round trip; each refused value fails to encode.
     */
    private static void check(IntFunction<MessagePart> type, int max, int... refused) {
        for (int value : new int[] {0, max}) {
            UperOutputStream out = new UperOutputStream();
            type.apply(value).encode(out);
            // Decodes into a fresh instance holding 7, so the equality shows that decode replaced
            // the starting value.
            assertEquals(type.apply(value), type.apply(7).decode(new UperInputStream(out.toByteArray())));
        }
        for (int value : refused) {
            try {
                type.apply(value).encode(new UperOutputStream());
                // The AssertionError from fail escapes the EsecRuntimeException catch, so an
                // encode that accepts the value fails the test.
                fail(type.apply(value).getClass().getSimpleName() + " took " + value);
            } catch (EsecRuntimeException expected) {
            }
        }
    }

    @Test
    public void valuesInRangeRoundTripAndOthersAreRefused() {
        check(Nat8::new, 255, -1, 256);
        check(Nat16::new, 65535, -1, 65536);
        check(Nat32::new, Integer.MAX_VALUE, -1, Integer.MIN_VALUE);
        check(Int8::new, 255, -1, 256);
        check(Int16::new, 65535, -1, 65536);
        check(Int32::new, Integer.MAX_VALUE, -1);
    }
}
