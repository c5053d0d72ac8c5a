package br.com.jalvalor.icpm.mobile.signer;

import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;
import br.com.jalvalor.icpm.mobile.listeners.PasswordListener;

import esec.util.Arrays;

import java.util.Enumeration;
import java.util.Vector;

/**
 *Classe para gerenciar a senha na aplicação
 * 
 */
public class PasswordWrapper {

	/**
	 * All state is static and shared by the whole application.
	 */
	private static Vector listeners;

	private static char[] password;

	private static boolean validated;

	/**
	 * Retorna se existe a necessidade de uma senha pelo usuário
	 * 
	 * @return true se a senha precisa ser informada
	 */
	public static boolean needPassword(boolean isHardware) {
		boolean needed = false;

		// Software keys need at least 8 characters. Hardware keys only need a non-null password.
		// Both require validation.
		if (!isHardware) {
			// Para software a senha não pode ser nula nem menor que 8 e precisa ser validada
			if (password == null || password.length < 8 || !validated)
				needed = true;
		} else {
			// Para hardware a senha não pode ser nula e precisa ser validada
			if (password == null || !validated)
				needed = true;
		}

		return needed;
	}

	/**
	 * Retorna a senha carregada na classe do PasswordWrapper
	 * 
	 * @return a senha carregada
	 */
	public static char[] getPassword(boolean isHardware) {
		// The check runs only outside release builds. In a release build this can return null or
		// an unvalidated password.
		if (IcpmConstants.RELEASE_BUILD == false && needPassword(isHardware))
			throw new IllegalStateException("You have to call 'loadPassword()' before 'getPassword()'");

		return password;
	}

	/**
	 * Carrega a senha na classe
	 * 
	 * @param password
	 */
	public static void setPassword(char[] password) {
		// A new password always clears the validated flag. Listeners get onEntered only for a
		// non-empty password.
		PasswordWrapper.password = password;
		validated = false;
		onEntered();
	}

	/**
	 * Carrega que a senha atual da classe foi validada
	 * 
	 * @throws InternalErrorException
	 */
	public static void setValidated() throws InternalErrorException {
		validated = true;
		onValidated();
	}

	/**
	 * Limpa a senha informada no barramento
	 */
	public static void clearPassword() {
		// The characters are overwritten with '0' before the reference is dropped. The validated
		// flag is left as it was.
		Arrays.fill(password, '0');
		password = null;
	}

	/**
	 * @return Retorna se a senha foi validada ou não.
	 */
	public static boolean isValidated() {
		return validated;
	}

	/**
	 * Registra um listener de eventos da senha
	 * 
	 * @param listener
	 */
	public static void register(PasswordListener listener) {
		if (listeners == null)
			listeners = new Vector();

		listeners.addElement(listener);
	}

	/**
	 * Remove todos os listeners registrados
	 */
	public static void unregisterAll() {
		listeners = null;
	}

	private static void onEntered() {
		if (password != null && password.length > 0 && listeners != null) {

			PasswordListener listener;
			Enumeration e = listeners.elements();

			while (e.hasMoreElements()) {
				listener = (PasswordListener) e.nextElement();
				listener.onEntered(password);
			}
		}
	}

	/**
	 * Listeners are one-shot. After a validation they are all dropped and must register again.
	 */
	private static void onValidated() throws InternalErrorException {
		if (validated && listeners != null) {

			PasswordListener listener;
			Enumeration e = listeners.elements();

			while (e.hasMoreElements()) {
				listener = (PasswordListener) e.nextElement();
				listener.onValidated();
			}

			// Zera os listener
			listeners = null;
		}
	}
}
