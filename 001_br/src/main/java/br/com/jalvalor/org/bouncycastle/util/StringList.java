/*
 * Interface for an iterable list of strings, with indexed access and conversion to arrays, either
 * whole or by index range.
 */
package br.com.jalvalor.org.bouncycastle.util;

/**
 * basic interface for String lists.
 */
public interface StringList
    extends Iterable
{
    boolean add(String value);
    
    int size();
    
    String get(int index);
    
    String[] toStringArray();
    
    String[] toStringArray(int from, int to);
}
