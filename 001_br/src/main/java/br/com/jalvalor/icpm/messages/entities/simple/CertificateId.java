/*
 * Certificate identifier held as a Nat16 value; both constructors simply hand their argument to
 * it.
 */
package br.com.jalvalor.icpm.messages.entities.simple;

import br.com.jalvalor.icpm.messages.base.types.numeric.Nat16;

public class CertificateId extends Nat16 {
    public CertificateId() {
        super();
    }

    public CertificateId(int value) {
        super(value);
    }
}
