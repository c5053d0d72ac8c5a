/*
 * ASN.1 SEQUENCE OF AdditionalService, built empty, from a Vector, or from plain ints through the
 * of factory. CHILD_CLASS tells the base class which element type it holds.
 */
package br.com.jalvalor.icpm.messages.entities.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.SequenceOf;

import java.util.Vector;

/*
   AdditionalServices ::= SEQUENCE OF AdditionalService
*/
@SuppressWarnings("serial")
public class AdditionalServices extends SequenceOf {

	private static final Class CHILD_CLASS = AdditionalService.class;

	public AdditionalServices() {
		super(CHILD_CLASS);
	}

	public AdditionalServices(Vector values) {
		super(values, CHILD_CLASS);
	}

	/**
	 * Wraps each int in an AdditionalService and appends it in array order, so {1, 3} yields two
	 * elements. An empty array yields an empty sequence, and a null array throws
	 * NullPointerException.
	 */
	public static AdditionalServices of(int[] templateParams) {
		AdditionalServices services = new AdditionalServices();
		for (int i = 0; i < templateParams.length; ++i) {
			services.add(new AdditionalService(templateParams[i]));
		}
		return services;
	}

}
