/*
 * A fixed set of three context types. Each one carries an ordinal that indexes the per-type arrays
 * in CDI and ContextInfo.
 */
package br.com.jalvalor.icpm.mobile.cdi;

import br.com.jalvalor.icpm.common.EsecEnum;

public final class ContextType extends EsecEnum {
		
	public static final int VIEW_ORDINAL = 0, FLOW_ORDINAL = 1, APPLICATION_ORDINAL = 2;
	
	public static final ContextType VIEW = new ContextType(VIEW_ORDINAL, "VIEW");
	public static final ContextType FLOW = new ContextType(FLOW_ORDINAL, "FLOW");
	public static final ContextType APPLICATION = new ContextType(APPLICATION_ORDINAL, "APPLICATION");
	
	/**
	 * Must equal the number of constants, because the arrays indexed by ordinal are sized with it.
	 */
	public static final int size = 3;

	private ContextType(int ordinal, String name) {
		super(ordinal, name);
	}

	public static ContextType of(int ordinal) {
		switch(ordinal){
		case VIEW_ORDINAL: return VIEW;
		case FLOW_ORDINAL: return FLOW;
		case APPLICATION_ORDINAL: return APPLICATION;
		// Any ordinal other than 0, 1 or 2 is rejected.
		default: throw new IllegalArgumentException("Unknown ordinal: " + ordinal);
		}
	}
	
	public String toString() {
		return "ContextType [ordinal = " + ordinal + ", name = " + name + "]";
	}
}
