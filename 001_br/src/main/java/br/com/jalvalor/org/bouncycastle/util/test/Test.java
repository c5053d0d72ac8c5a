/*
 * Interface for a named test whose perform method returns a TestResult.
 */
package br.com.jalvalor.org.bouncycastle.util.test;

public interface Test
{
    String getName();

    TestResult perform();
}
