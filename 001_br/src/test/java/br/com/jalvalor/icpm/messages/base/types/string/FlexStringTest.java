/*
 * Checks FlexString's alphabets. roundTrip writes a choice index and then the chosen string's own
 * encoding, and decodes the result as a FlexString. Each text uses only characters of its alphabet
 * and must come back with the same index and text. Base30String refuses lower-case letters with a
 * BaseStringException at construction.
 */
package br.com.jalvalor.icpm.messages.base.types.string;

import static org.junit.Assert.assertEquals;

import br.com.jalvalor.icpm.messages.base.exceptions.BaseStringException;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import org.junit.Test;

public class FlexStringTest {

    private static FlexString roundTrip(int index, CompactString value) {
        UperOutputStream out = new UperOutputStream();
        // The index is written against FlexString.SIZE, the number of choices, before the value's
        // bits.
        out.writeChoice(index, FlexString.SIZE);
        value.encode(out);
        return (FlexString) new FlexString().decode(new UperInputStream(out.toByteArray()));
    }

    @Test
    public void eachAlphabetKeepsItsText() {
        String[] texts = {
            "\\00012345678909",
            "(11) 3456-7890, 12.5/3:4",
            "JOSE DA SILVA, ME.",
            "CPF 123.456.789-00 = $(10)*2+1/3:",
            "Hello, World! {x|y} [a]^_~ #&';<>?@\"",
            "Olá, ação €",
        };
        // The order matters: roundTrip writes each position as the choice index, so Base11String
        // must be 0 and Utf8String 5.
        CompactString[] values = {
            new Base11String(texts[0]), new Base19String(texts[1]), new Base30String(texts[2]),
            new Base50String(texts[3]), new Base95String(texts[4]), new Utf8String(texts[5]),
        };
        for (int index = 0; index < values.length; index++) {
            FlexString decoded = roundTrip(index, values[index]);
            assertEquals(index, decoded.getIndex());
            assertEquals(texts[index], decoded.getValue());
        }
    }

    @Test(expected = BaseStringException.class)
    public void characterOutsideTheAlphabetIsRefused() {
        new Base30String("Lower case");
    }
}
