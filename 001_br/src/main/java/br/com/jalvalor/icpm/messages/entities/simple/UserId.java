/*
 * User identifier kept as FlexString text; a long is stored as its decimal string and getLong
 * parses it back.
 */
package br.com.jalvalor.icpm.messages.entities.simple;

import br.com.jalvalor.icpm.messages.base.types.string.FlexString;

public class UserId extends FlexString {
    public UserId() {
        super();
    }

    public UserId(String value) {
        super(value);
    }
    
    public UserId(long value) {
        super(Long.toString(value));
    }
    
    /**
     * Fails with NumberFormatException if the text was set to something non-numeric.
     */
    public long getLong() {
        return Long.parseLong(getValue());
    }
}
