/*
 * Interface for a test outcome giving a success flag, an exception and a string form.
 */
package br.com.jalvalor.org.bouncycastle.util.test;

public interface TestResult
{
    Throwable getException();

    boolean isSuccessful();

    String toString();
}
