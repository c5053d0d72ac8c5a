/*
 * Device platform codes 1 to 8, with predicates that test the current value against fixed groups:
 * feature phone, smart phone, tablet and desktop.
 */
package br.com.jalvalor.icpm.messages.entities.body.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.ENUMERATED;

public class Platform extends ENUMERATED {
	
	public static final int ANDROID = 1;
	public static final int J2ME = 2;
	public static final int BLACKBERRY = 3;
	public static final int IOS = 4;
	public static final int WINDOWS = 5;
	public static final int IPAD = 6;
	public static final int TABDROID = 7;
	public static final int DESKTOP = 8;
	
	public static final int[] VALUES = {
		ANDROID,
		J2ME,
		BLACKBERRY,
		IOS,
		WINDOWS,
		IPAD,
		TABDROID,
		DESKTOP
	};
	
	public Platform() {
		super(VALUES);
	}
	
	public Platform(int value) {
		super(value, VALUES);
	}

	/**
	 * Returns true whatever the value is.
	 */
	public boolean isIdentifiedByEmail(){
		return true;
	}
	
	public boolean isFeaturePhone() {
		return is(new int[]{J2ME, BLACKBERRY});
	}

	public boolean isSmartPhone() {
		return is(new int[]{ANDROID, IOS, WINDOWS});
	}

	/**
	 * True for J2ME, BLACKBERRY, ANDROID, IOS and WINDOWS; for example, IOS (4) passes through
	 * isSmartPhone, while IPAD (6) gives false.
	 */
	public boolean isPhone() {
		return isFeaturePhone() || isSmartPhone();
	}

	public boolean isTablet() {
		return is(new int[]{TABDROID, IPAD});
	}

	public boolean isDesktop() {
		return is(new int[]{DESKTOP});
	}
	
	

	/**
	 * Linear scan comparing getValue() with each candidate; an empty array yields false.
	 */
	private boolean is(int[] values) {
		for (int v : values){
			if (getValue() == v){
				return true;
			}
		}
		return false;
	}
	

	
	
}
