/*
 * Base for ASN.1 SEQUENCE OF types that holds elements of one child class in a Vector. encode
 * writes the element count, refuses an empty list unless optional is set, and writes each element
 * after checking its type. decode reads the count, creates each element reflectively from the
 * child class, and lets that element decode itself. The child class is therefore both the type
 * check on write and the factory on read.
 */
package br.com.jalvalor.icpm.messages.base.types.asn1;

import br.com.jalvalor.icpm.messages.base.exceptions.MessageEncodeException;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.print.PrintUtil;

import java.util.Vector;

/**
 * Implementação base para todos os tipos ASN.1 SequenceOf
 */
public abstract class SequenceOf implements MessagePart {
    
    /**
     * Starts empty; the Vector constructors store the caller's Vector itself, so later changes on
     * either side are shared.
     */
    private Vector values = new Vector();
    /**
     * Must be a MessagePart with an accessible no-arg constructor, because decode creates elements
     * with newInstance.
     */
    private Class childClass;
    /**
     * Only the three-argument constructor can set this; otherwise an empty list fails to encode.
     */
    private boolean optional = false;
    
    public SequenceOf(Class childClass) {
        this.childClass = childClass;
    }
    
    public SequenceOf(Vector values, Class childClass) {
        this.childClass = childClass;
        this.values = values;
    }
    
    public SequenceOf(Vector values, Class childClass, boolean optional) {
        this.childClass = childClass;
        this.values = values;
        this.optional = optional;
    }
    
    public void encode(UperOutputStream out) {
        // The count is written before the emptiness check, so a required empty list throws after
        // its count is already in out.
        out.writeSequenceOf(this.values);
        if (!optional && this.size() == 0) {
            throw new MessageEncodeException("Could not encode SequenceOf: The values is required. This sequence has " + this.size() + " elements.");
        }
        for (int i = 0; i < this.size(); i++) {
            MessagePart value = this.get(i);
            // Accepts the child class or any subclass of it; any other element stops encoding
            // partway through the stream.
            if (childClass.isAssignableFrom(value.getClass())) {
                value.encode(out);
            } else {
                throw new MessageEncodeException("Could not encode SequenceOf: The values is not the correct type. The sequence of is to " + childClass.getName()
                + " and the value " + i + " is the type " + value.getClass().getName() + ".");
            }
        }
    }
    
    public MessagePart decode(UperInputStream in) {
        int size = in.readSequenceOf();
        // Replaces the current elements, so decoding into a used instance drops what it held. A
        // count of zero gives an empty list, and the optional flag is not checked here.
        values = new Vector(size);
        for (int i = 0; i < size; i++ ) {
            try {
                // A missing or inaccessible no-arg constructor becomes an IllegalStateException
                // that carries only the message text.
                MessagePart part = (MessagePart) childClass.newInstance();
                // Stores what decode returns, which for the shown base types is the part itself.
                values.addElement(part.decode(in));
            } catch (InstantiationException e) {
                throw new IllegalStateException("Could not decode SequenceOf: " + e.getMessage());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Could not decode SequenceOf: " + e.getMessage());
            }
        }
        return this;
    }
    
    public MessagePart get(int i) {
        return (MessagePart) values.elementAt(i);
    }
    
    public void add(MessagePart param) {
        values.addElement(param);
    }
    
    /**
     * Returns the live Vector, not a copy.
     */
    public Object getValue(){
        return values;
    }
    
    public int size() {
        return values.size();
    }
    
    /**
     * Only the elements count; childClass and optional take no part in hashCode or equals.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((values == null) ? 0 : values.hashCode());
        return result;
    }
    
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final SequenceOf other = (SequenceOf) obj;
        if (values == null) {
            if (other.values != null)
                return false;
        } else if (!values.equals(other.values))
            return false;
        return true;
    }
    
    public String toString() {
        return this.toString(0);
    }
    
    public String toString(int tabs) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(PrintUtil.header(getClass()));
        buffer.append(PrintUtil.attribute(tabs, "values", this.values));
        buffer.append(PrintUtil.footer(tabs));
        return buffer.toString();
    }
}
