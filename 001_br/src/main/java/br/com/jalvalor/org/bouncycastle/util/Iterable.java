package br.com.jalvalor.org.bouncycastle.util;

import java.util.Iterator;

/**
 * Returns a java.util.Iterator over the matches.
 */
public interface Iterable
{
    Iterator iterator();
}
