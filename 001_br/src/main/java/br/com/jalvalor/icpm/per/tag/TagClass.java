/*
 * Tag class constants, shifted into the top two bits of an octet: 0, 64, 128 and 192.
 */
package br.com.jalvalor.icpm.per.tag;

public interface TagClass
{
    public static final int Universal       = (0 << 6);
    public static final int Application     = (1 << 6);
    public static final int ContextSpecific = (2 << 6);
    public static final int Private         = (3 << 6);
}
