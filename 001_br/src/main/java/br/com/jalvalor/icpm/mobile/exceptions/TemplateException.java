/*
 * Checked exception for template problems, with three constructors whose text names an unknown
 * template id, a parameter count mismatch or a parameter type mismatch. DocumentHelper uses the id
 * form and IcpmDocument's validate uses the count form, e.g. "Expected: 2, Actual: 1".
 */
package br.com.jalvalor.icpm.mobile.exceptions;

import esec.lang.EsecException;

public class TemplateException extends EsecException {

	private static final long serialVersionUID = 1L;

	public TemplateException(short templateId) {
		super("Template id " + templateId + " is not recognized");
	}

	public TemplateException(int expectedNumberOfParams,
			int actualNumberOfParams) {
		super("Wrong number of template parameters. Expected: "
				+ expectedNumberOfParams + ", Actual: "
				+ actualNumberOfParams);
	}
	
    public TemplateException(int parameterIndex, String expectedType) {
        super("Template parameter " + parameterIndex + " is not of the type "+expectedType);
    }
}
