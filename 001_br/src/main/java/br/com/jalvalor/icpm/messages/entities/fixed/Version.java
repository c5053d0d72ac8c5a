/*
 * A version value built on Nat8 with the known values 7 and 8; CURRENT aliases V8, and the
 * no-argument constructor does not apply it.
 */
package br.com.jalvalor.icpm.messages.entities.fixed;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.numeric.Nat8;

public final class Version extends Nat8 implements IntegralType {

	public static final int V7 = 7;
	public static final int V8 = 8;
	public static final int CURRENT = V8;
	
	public Version() {
		super();
	}
	
	public Version(int value) {
		super(value);
	}

}
