/*
 * Holds a protocol version number as a Nat8 value, along with named constants for versions 6 and
 * 7.
 */
package br.com.jalvalor.icpm.messages.entities.v7.fixed;

import br.com.jalvalor.icpm.messages.base.types.IntegralType;
import br.com.jalvalor.icpm.messages.base.types.numeric.Nat8;

/**
 * Class responsible to contain all ICPM messages versions.
 *
 */
public final class Version extends Nat8 implements IntegralType {

    /**
     * Written as the literal 7 instead of a reference to V7, so it must be edited separately
     * whenever a newer version becomes current.
     */
    public static final int CURRENT = 7;

    public static final int V6 = 6;

    public static final int V7 = 7;

    public Version() {
    }

    public Version(int i) {
        super(i);
    }

}
