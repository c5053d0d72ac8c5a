package esec.security.exceptions;

import esec.lang.EsecException;

/**
 * Exceção usada quando o buffer passando como argumento não possuir capacidade suficiente.
 */
public class ShortBufferException extends EsecException {

	/**
	 * Kept fixed so that serialized instances stay compatible with this class.
	 */
	private static final long serialVersionUID = 5233226130738731796L;

	/**
	 * Instanciar exceção
	 * @param message Descrição do erro
	 */
	public ShortBufferException(String message) {
		super(message);
	}
}
