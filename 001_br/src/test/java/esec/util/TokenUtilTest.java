/*
 * Checks that both token generators, and the static NormalTokenUtil and LongTokenUtil, accept the
 * tokens they produce. Each token changed in any one digit by changeDigit must be refused.
 */
package esec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esec.util.token.BaseTokenGenerator;
import esec.util.token.LongTokenGenerator;
import esec.util.token.NormalTokenGenerator;
import java.util.Random;
import org.junit.Test;

public class TokenUtilTest {

    @Test
    public void generatorsAcceptTheirTokensAndRefuseAChangedDigit() {
        // Seed 7 makes the 100 tokens per generator the same on every run, so a failure repeats.
        Random random = new Random(7);
        BaseTokenGenerator[] generators = { new NormalTokenGenerator(), new LongTokenGenerator() };
        for (int g = 0; g < generators.length; g++) {
            for (int n = 0; n < 100; n++) {
                String token = generators[g].toString(generators[g].generate(random));
                assertAcceptedAndEachChangeRefused(token, generators[g]);
            }
        }
    }

    @Test
    public void utilsAcceptTheirTokensAndRefuseAChangedDigit() {
        String normal = NormalTokenUtil.toString(NormalTokenUtil.generate());
        // A normal token is six digits with a dot after the third; the long form below is nine
        // digits in three dotted groups.
        assertTrue(normal, normal.matches("\\d{3}\\.\\d{3}"));
        assertTrue(NormalTokenUtil.verify(NormalTokenUtil.toInt(normal)));
        // mask restores the dot, given the six digits alone.
        assertEquals(normal, NormalTokenUtil.mask(normal.replace(".", "")));
        for (int i = 0; i < normal.length(); i++) {
            assertFalse(normal, NormalTokenUtil.verify(changeDigit(normal, i)));
        }

        String lng = LongTokenUtil.toString(LongTokenUtil.generate());
        assertTrue(lng, lng.matches("\\d{3}\\.\\d{3}\\.\\d{3}"));
        assertTrue(LongTokenUtil.verify(lng));
        assertTrue(LongTokenUtil.verify(LongTokenUtil.toInt(lng)));
        for (int i = 0; i < lng.length(); i++) {
            assertFalse(lng, LongTokenUtil.verify(changeDigit(lng, i)));
        }
    }

    private static void assertAcceptedAndEachChangeRefused(String token, BaseTokenGenerator generator) {
        assertTrue(token, generator.verify(token));
        for (int i = 0; i < token.length(); i++) {
            assertFalse(token + " at " + i, generator.verify(changeDigit(token, i)));
        }
    }

    /**
     * Adds one to the digit at i (9 becomes 0); a separator is left as it is, so that change is
     * made on the digit before it instead.
     */
    private static String changeDigit(String token, int i) {
        // The tokens checked here never start with a dot, so stepping back always lands on a
        // digit. For example, "123.456" changed at 3 becomes "124.456", the same change as at 2.
        if (token.charAt(i) == '.') {
            i--;
        }
        char[] chars = token.toCharArray();
        // Wraps around: '9' gives (9 + 1) % 10 = 0, and '4' gives 5.
        chars[i] = (char) ('0' + (chars[i] - '0' + 1) % 10);
        return new String(chars);
    }
}
