/*
 * Template identifier held as a Nat8 value, adding nothing beyond the two delegating constructors.
 */
package br.com.jalvalor.icpm.messages.entities.simple;

import br.com.jalvalor.icpm.messages.base.types.numeric.Nat8;

public class TemplateId extends Nat8 {
    public TemplateId() {
        super();
    }

    public TemplateId(int value) {
        super(value);
    }
}
