/*
 * Interface for objects that test a candidate for a match and can clone themselves.
 */
package br.com.jalvalor.org.bouncycastle.util;

/**
 * Basic selector interface.
 */
public interface Selector {
	boolean match(Object candidate);

	Object clone();
}
