/*
 * Gives a nanosecond-scaled time by multiplying the wall-clock milliseconds by one million.
 */
package br.com.jalvalor.org.bouncycastle.util;

public final class Times
{
    private static long NANOS_PER_MILLI = 1000000L;

    public static long nanoTime()
    {
        return NANOS_PER_MILLI * System.currentTimeMillis();
    }
}
