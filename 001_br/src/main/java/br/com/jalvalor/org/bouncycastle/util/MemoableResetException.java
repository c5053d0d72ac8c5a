/*
 * Unchecked exception, a ClassCastException subtype, that carries only a message string.
 */
package br.com.jalvalor.org.bouncycastle.util;

public class MemoableResetException
    extends ClassCastException
{

    public MemoableResetException(String msg)
    {
        super(msg);
    }
}
