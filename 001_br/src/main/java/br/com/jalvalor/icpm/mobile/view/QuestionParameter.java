package br.com.jalvalor.icpm.mobile.view;

/**
 * Contains <code>Exception</code> and a boolean flag to indicate if "remember response" check box must be shown
 */
public class QuestionParameter {

	public final Exception exception;
	public final boolean showRememberResponse;
	
	/**
	 * No exception; the question is shown only with the remember-response flag.
	 */
	public QuestionParameter(boolean showRememberResponse) {
		this.exception = null;
		this.showRememberResponse = showRememberResponse;
	}
	
	/**
	 * Built from an exception alone, the remember-response check box is always hidden.
	 */
	public QuestionParameter(Exception exception) {
		this.exception = exception;
		this.showRememberResponse = false;
	}
	
	public QuestionParameter(Exception exception, boolean showRememberResponse) {
		this.exception = exception;
		this.showRememberResponse = showRememberResponse;
	}
}
