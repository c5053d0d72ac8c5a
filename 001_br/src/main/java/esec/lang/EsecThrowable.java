/*
 * Interface exposing a cause and stack-trace printing; EsecExceptionUtils follows getCause through
 * it when rendering causes.
 */
package esec.lang;

import java.io.PrintStream;

public interface EsecThrowable {

	Throwable getCause();

	void printStackTrace();
	
	void printStackTrace(PrintStream stream);

}
