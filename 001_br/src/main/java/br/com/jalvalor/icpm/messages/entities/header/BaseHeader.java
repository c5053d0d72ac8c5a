/*
 * Declares what both header kinds add to Header: reading and replacing the symmetric cipher and
 * the authentication info.
 */
package br.com.jalvalor.icpm.messages.entities.header;

import br.com.jalvalor.icpm.messages.base.Header;
import br.com.jalvalor.icpm.messages.base.types.ContextualBinaryType;
import br.com.jalvalor.icpm.messages.entities.header.basic.SymmetricCipher;

public interface BaseHeader extends Header {

	ContextualBinaryType getAuthInfo();

	SymmetricCipher getCipher();

	void setAuthInfo(ContextualBinaryType authInfo);

	void setCipher(SymmetricCipher cipher);

}
