/*
 * A Nat16 subtype for server identifiers, built empty or from an int value.
 */
package br.com.jalvalor.icpm.messages.v7.entities.simple;

import br.com.jalvalor.icpm.messages.base.types.numeric.Nat16;

public class ServerId extends Nat16 {

	public ServerId() {
	}
	
	public ServerId(int value) {
		super(value);
	}

}
