/*
 * A Nat16 subtype for certificate identifiers, built empty or from an int.
 */
package br.com.jalvalor.icpm.messages.v7.entities.simple;

import br.com.jalvalor.icpm.messages.base.types.numeric.Nat16;

public class CertificateId extends Nat16 {

	public CertificateId() {
	}

	public CertificateId(int value) {
		super(value);
	}
}
