/*
 * Boxes a short value by constructing a new Short object on each call.
 */
package br.com.jalvalor.org.bouncycastle.util;

public class Shorts
{
    public static Short valueOf(short value)
    {
        return new Short(value);
    }
}
