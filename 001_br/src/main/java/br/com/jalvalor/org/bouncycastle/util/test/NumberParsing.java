package br.com.jalvalor.org.bouncycastle.util.test;

/**
 * Utility methods and constants for parsing large numeric values
 */
public final class NumberParsing
{
    // Don't use
    private NumberParsing()
    {
    }

    /**
     * Parses a hexadecimal text representation of a 64-bit signed integer,
     * with or without the prefix '0x' or '0X'.
     *
     * @param longAsString the {@link String} value to parse
     * @return the {@code long} result of parsing the passed text as a long value
     */
    public static long decodeLongFromHex(String longAsString)
    {
        // The prefix test reads only the second character, then drops the first two: "0x1F" parses
        // "1F", giving 31. Long.parseLong rejects hex above Long.MAX_VALUE, so "FFFFFFFFFFFFFFFF"
        // throws NumberFormatException.
        return ((longAsString.length() > 1 && ((longAsString.charAt(1)) == 'x' || (longAsString.charAt(1)) == 'X')) ?
                Long.parseLong(longAsString.substring(2), 16) :
                Long.parseLong(longAsString, 16));
    }

    /**
     * Parses a hexadecimal text representation of a 32-bit signed integer,
     * with or without the prefix '0x' or '0X'.
     *
     * @param intAsString the {@link String} value to parse
     * @return the {@code int} result of parsing the passed text as an int value
     */
    public static int decodeIntFromHex(String intAsString)
    {
        // Same prefix handling; Integer.parseInt throws on "FFFFFFFF" because it exceeds
        // Integer.MAX_VALUE.
        return ((intAsString.length() > 1 && ((intAsString.charAt(1)) == 'x' || (intAsString.charAt(1)) == 'X')) ?
                Integer.parseInt(intAsString.substring(2), 16) :
                Integer.parseInt(intAsString, 16));
    }
}
