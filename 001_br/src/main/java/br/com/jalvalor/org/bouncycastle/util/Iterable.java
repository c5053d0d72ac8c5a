package br.com.jalvalor.org.bouncycastle.util;

import java.util.Iterator;

/**
 * Returns the package's own Iterator type, not java.util.Iterator.
 */
public interface Iterable
{
    Iterator iterator();
}
