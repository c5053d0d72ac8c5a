package br.com.jalvalor.icpm.messages.entities.v7.header.basic;

import br.com.jalvalor.icpm.messages.base.types.asn1.SequenceOf;

import java.util.Vector;

/**
 * List type whose elements are AdditionalService values; the element class is fixed once and
 * passed to the base by every constructor.
 */
public class AdditionalServices extends SequenceOf {
	private static final Class CHILD_CLASS = AdditionalService.class;

	public AdditionalServices() {
		super(CHILD_CLASS);
	}

	public AdditionalServices(final Vector values) {
		super(values, CHILD_CLASS);
	}

	/**
	 * Wraps each code in array order as one element, so an empty array yields an empty list.
	 */
	public static AdditionalServices of(final int[] params) {
		final AdditionalServices templateParams = new AdditionalServices();
		for (int i = 0; i < params.length; i++) {
			templateParams.add(new AdditionalService(params[i]));
		}

		return templateParams;
	}

}
