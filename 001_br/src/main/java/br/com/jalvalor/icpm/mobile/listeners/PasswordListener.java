/*
 * Callbacks for a password entered as a char array and for its validation.
 */
package br.com.jalvalor.icpm.mobile.listeners;

import br.com.jalvalor.icpm.mobile.exceptions.InternalErrorException;

public interface PasswordListener {
    void onEntered(char[] password);

    void onValidated() throws InternalErrorException;
}
