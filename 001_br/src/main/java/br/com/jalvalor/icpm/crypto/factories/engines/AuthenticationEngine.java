/*
 * Contract for producing an authentication tag over a message with a key and checking a tag
 * against it.
 */
package br.com.jalvalor.icpm.crypto.factories.engines;

import esec.security.GeneralSecurityException;
import esec.security.Key;

public interface AuthenticationEngine {
    public byte[] authenticate(byte[] message, Key key) throws GeneralSecurityException;

    public boolean validate(byte[] message, byte[] mac, Key key) throws GeneralSecurityException;
}
