/*
 * Ordered list of TemplateParam choices; of converts an Object array element by element through
 * TemplateParam.of, stopping with that method's exception at the first unsupported value.
 */
package br.com.jalvalor.icpm.messages.entities.template;

import br.com.jalvalor.icpm.messages.base.types.asn1.SequenceOf;

import java.util.Vector;

public class TemplateParams extends SequenceOf {
	private static final Class CHILD_CLASS = TemplateParam.class;

	public TemplateParams() {
		super(CHILD_CLASS);
	}

	public TemplateParams(Vector paramsVector) {
		super(paramsVector, CHILD_CLASS);
	}
	
	public static TemplateParams of(Object[] object) {
		TemplateParams result = new TemplateParams();
	
		for (int i = 0; i < object.length; i++) {
			result.add(TemplateParam.of(object[i]));
		}
		
		return result;
	}

	/**
	 * Narrows the inherited element type to TemplateParam.
	 */
	public TemplateParam get(int i) {
		return (TemplateParam) super.get(i);
	}
}
