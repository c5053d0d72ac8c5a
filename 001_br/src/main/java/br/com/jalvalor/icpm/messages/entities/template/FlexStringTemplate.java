/*
 * Four-way choice that stores a string in one of three restricted-alphabet encodings or in UTF-8.
 * setValue inspects the text and picks the smallest base alphabet covering it, falling back to
 * UTF-8 when none does, so index and value are assigned together. newValue builds an empty
 * alternative from an index alone, and getString reads the text back from whichever alternative is
 * held.
 */
package br.com.jalvalor.icpm.messages.entities.template;

import br.com.jalvalor.icpm.messages.base.exceptions.MessageDecodeChoiceException;
import br.com.jalvalor.icpm.messages.base.types.asn1.Choice;
import br.com.jalvalor.icpm.messages.base.types.string.BaseString;
import br.com.jalvalor.icpm.messages.base.types.string.CompactString;
import br.com.jalvalor.icpm.messages.base.types.string.Utf8String;

public class FlexStringTemplate extends Choice {
    public static final int SIZE = 4;

    public static final int BASE45_INDEX = 0;
    public static final int BASE57_INDEX = 1;
    public static final int BASE100_INDEX = 2;
    public static final int UTF8_INDEX = 3;

    /**
     * Indexes 0 to 3 map to the four string classes; any other index raises
     * MessageDecodeChoiceException naming this type.
     */
    public void newValue() {
        switch (index) {
        case BASE45_INDEX:
            value = new Base45String();
            break;
        case BASE57_INDEX:
            value = new Base57String();
            break;
        case BASE100_INDEX:
            value = new Base100String();
            break;
        case UTF8_INDEX:
            value = new Utf8String();
            break;
        default:
            throw new MessageDecodeChoiceException("FlexStringTemplate", index);
        }
    }

    public FlexStringTemplate() {
        super(SIZE);
    }
    
    public FlexStringTemplate(String string) {
        super(SIZE);
        setValue(string);
    }

    public String getString() {
        return ((CompactString) value).getString();
    }

    // Picks the most compact encoding able to represent the string
    public void setValue(String string) {
        // getMinBase yields -1 when no base alphabet fits, otherwise a base size that is compared
        // against 45, 57 and 100 in turn; e.g. a result of 50 fails the first test and lands on
        // Base57.
        int index = BaseString.getMinBase(string, 2);
        if (index == -1) {
            this.index = UTF8_INDEX;
            this.value = new Utf8String(string);
        } else if (index <= 45) {
            this.index = BASE45_INDEX;
            this.value = new Base45String(string);
        } else if (index <= 57) {
            this.index = BASE57_INDEX;
            this.value = new Base57String(string);
        } else if (index <= 100) {
            this.index = BASE100_INDEX;
            this.value = new Base100String(string);
        }
    }    
    
    @Override
    public String toString() {
        return "FlexStringTemplate [" + getValue() + "]";
    }
}
