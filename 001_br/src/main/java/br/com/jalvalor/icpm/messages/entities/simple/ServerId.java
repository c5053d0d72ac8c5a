/*
 * Server identifier held as a Nat16 value, adding nothing beyond the two delegating constructors.
 */
package br.com.jalvalor.icpm.messages.entities.simple;

import br.com.jalvalor.icpm.messages.base.types.numeric.Nat16;

public class ServerId extends Nat16 {
    public ServerId() {
        super();
    }

    public ServerId(int value) {
        super(value);
    }
}
