/*
 * Checked exception with three constructors. The cause-only form supplies a fixed text saying the
 * PKCS12 data is invalid or the password is wrong.
 */
package br.com.jalvalor.icpm.mobile.exceptions;

import esec.lang.EsecException;

public class PKCS12Exception extends EsecException {

    private static final long serialVersionUID = 1L;

    public PKCS12Exception(Throwable cause) {
        super("PKCS12 is invalid or password is wrong.", cause);
    }

    public PKCS12Exception(String message, Throwable cause) {
        super(message, cause);
    }

    public PKCS12Exception(String message) {
        super(message);
    }

}
