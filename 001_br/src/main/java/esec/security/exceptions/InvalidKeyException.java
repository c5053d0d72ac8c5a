package esec.security.exceptions;

import esec.lang.EsecRuntimeException;

/**
 * Exceção não verificada usada quando uma chave não pode ser decodificada, codificada ou usada.
 */
public class InvalidKeyException extends EsecRuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidKeyException(String message) {
		super(message);
	}

	public InvalidKeyException(String message, Throwable cause) {
		super(message, cause);
	}
}
