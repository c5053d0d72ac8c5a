package br.com.jalvalor.icpm.mobile.exceptions;

import br.com.jalvalor.icpm.messages.base.Message;
import br.com.jalvalor.icpm.messages.entities.body.basic.FaultCode;

import esec.lang.EsecException;

/**
 * Exce\u00e7\u00e3o que \u00e9 lan\u00e7ada quando ocorre um erro na aplica\u00e7\u00e3o, que deve ser
 * substitu\u00edda por um fault.
 * 
 */
public class InternalErrorException extends EsecException {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final. It stays null until setInputMsg is called.
	 */
	private Message inputMsg;
	private final boolean silent;
	private final FaultCode faultCode;
	private final String text;

	/**
	 * Without an explicit code the fault code is 440.
	 */
	public InternalErrorException(String text, boolean silent) {
		this(440, text, silent);
	}

	public InternalErrorException(String text, boolean silent, Throwable cause) {
		this(440, text, silent, cause);
	}

	public InternalErrorException(int faultCode, String text, boolean silent) {
		this(faultCode, text, silent, null);
	}

	public InternalErrorException(int faultCode, String text,
			boolean silent, Throwable cause) {
		// The superclass message carries only the code. The descriptive text is kept apart and
		// read through getText.
		super("Internal error " + faultCode, cause);
		this.silent = silent;
		// The int code is wrapped once here, so getFaultCode always returns this same instance.
		this.faultCode = new FaultCode(faultCode);
		this.text = text;
	}

	/**
	 * 
	 * @return Codigo de erro
	 */
	public FaultCode getFaultCode() {
		return faultCode;
	}

	/**
	 * 
	 * @return Descrição do erro
	 */
	public String getText() {
		return text;
	}

	/**
	 * Retornar, se mensagem for de input, encaminhar um fault
	 * 
	 * @return <code>true</code> sina que o fault não deve ser enviado de
	 *         resposta
	 */
	public boolean isSilent() {
		return silent;
	}
	
	/**
	 * the message which caused this exception. It may be <code>null</code>.
	 */
	public Message getInputMsg() {
		return inputMsg;
	}
	
	public void setInputMsg(Message inputMsg) {
		this.inputMsg = inputMsg;
	}

}
