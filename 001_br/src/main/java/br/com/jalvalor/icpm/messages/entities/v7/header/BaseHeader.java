/*
 * Extends Header with accessors for a symmetric cipher and an authentication-info value.
 * MobileHeader and ServerHeader both implement it and encode these two fields last.
 */
package br.com.jalvalor.icpm.messages.entities.v7.header;

import br.com.jalvalor.icpm.messages.base.Header;
import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.entities.v7.header.basic.SymmetricCipher;

public interface BaseHeader extends Header {

	public abstract SymmetricCipher getCipher();

	public abstract void setCipher(SymmetricCipher cipher);

	public abstract ContextualBinaryType getAuthInfo();

	public abstract void setAuthInfo(ContextualBinaryType authInfo);

}
