/*
 * Base for ASN.1 CHOICE types encoded in unaligned PER. Each instance holds the selected
 * alternative's index and value. Encoding writes the index bounded by size and then the value.
 * Decoding reads the index, asks the subclass's newValue to create an empty alternative for it,
 * and lets that alternative decode itself. Subclasses must therefore make newValue build the value
 * that matches the current index.
 */
package br.com.jalvalor.icpm.messages.base.types.asn1;

import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

/**
 * Implementação base para todos os tipos ASN.1 CHOICE.
 */
public abstract class Choice implements MessagePart {
    
    /**
     * Position of the selected alternative; it is meaningful only within the range that size sets.
     */
    protected int index;
    
    /**
     * Stays null until a value is set or newValue runs. encode and toString need it to be
     * non-null.
     */
    protected MessagePart value;
    
    /**
     * The number of alternatives, used as the bound for the index on both write and read, so
     * encode and decode must agree on it.
     */
    protected final int size;
    
    public Choice(int size) {
        this.size = size;
    }
    
    public Choice(MessagePart value, int index, int size) {
        this.value = value;
        this.index = index;
        this.size = size;
    }
    
    public void encode(UperOutputStream out) {
        // The index goes first, so that a reader knows which alternative's encoding follows.
        out.writeChoice(index, size);
        value.encode(out);
    }
    
    public MessagePart decode(UperInputStream in) {
        index = in.readChoice(size);
        // Must run after the index is read, so that newValue builds the alternative for that index
        // before it is decoded.
        newValue();
        value.decode(in);
        return this;
    }
    
    public MessagePart getValue() {
        return value;
    }
    
    public int getIndex() {
        return index;
    }
    
    /**
     * Replaces any current value with a fresh one from newValue, so setting the index drops the
     * old content.
     */
    public void setIndex(int index) {
        this.index = index;
        newValue();
    }
    
    /**
     * Cria o valor correspondente ao índice atual.
     */
    public abstract void newValue();
    
    /**
     * Nothing checks that the value matches the index; a mismatch goes unnoticed until another
     * decoder reads the output.
     */
    public void setValue(MessagePart value, int index) {
        this.value = value;
        this.index = index;
    }
    
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) index;
        result = prime * result + (int) size;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }
    
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Choice other = (Choice) obj;
        if (index != other.index)
            return false;
        if (size != other.size)
            return false;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }
    
    public String toString() {
        return toString(0);
    }
    
    /**
     * Delegates to the value, so calling it before a value exists throws NullPointerException.
     */
    public String toString(int tab) {
        return getValue().toString(tab);
    }
}
