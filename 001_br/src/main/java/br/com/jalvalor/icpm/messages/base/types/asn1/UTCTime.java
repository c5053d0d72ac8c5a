/*
 * Holds a Calendar and encodes it as an ASN.1 UTCTime through the unaligned PER utilities. Any
 * failure in encoding or decoding is wrapped as MessageEncodeException or MessageDecodeException.
 * The Calendar constructor clears milliseconds, and equality and hashing rely on Calendar's own
 * equals and hashCode.
 */
package br.com.jalvalor.icpm.messages.base.types.asn1;

import br.com.jalvalor.icpm.messages.base.exceptions.MessageDecodeException;
import br.com.jalvalor.icpm.messages.base.exceptions.MessageEncodeException;
import br.com.jalvalor.icpm.messages.base.types.MessagePart;
import br.com.jalvalor.icpm.per.unaligned.PERUnalignedDecoderUtils;
import br.com.jalvalor.icpm.per.unaligned.PERUnalignedEncoderUtils;
import br.com.jalvalor.icpm.per.unaligned.UperInputStream;
import br.com.jalvalor.icpm.per.unaligned.UperOutputStream;

import esec.text.DateFormat;

import java.util.Calendar;

/**
 * Implementação base para todos os tipos ASN.1 UTCTime.
 */
public class UTCTime implements MessagePart {
    
    /**
     * Null when built with the no-arg constructor, until decode or setValue fills it.
     */
    private Calendar value;
    
    public UTCTime() {
    }
    
    public UTCTime(Calendar value) {
        this.value = value;
        // This changes the caller's own Calendar, because the reference is stored and not copied.
        // Example: 10:00:00.750 becomes 10:00:00.000 for both this object and the caller.
        this.value.set(Calendar.MILLISECOND, 0);
    }
    
    public void encode(UperOutputStream out) {
        try {
            // Catching Exception also wraps runtime errors such as a null value into
            // MessageEncodeException.
            PERUnalignedEncoderUtils.encodeUTCTime(this.value, out);
        } catch (Exception e) {
            throw new MessageEncodeException("Cannot encode UTC time!", e);
        }
    }
    
    public MessagePart decode(UperInputStream in) {
        try {
            this.value = PERUnalignedDecoderUtils.decodeUTCTime(in);
        } catch (Exception e) {
            throw new MessageDecodeException("Cannot decode UTC time!", e);
        }
        return this;
    }
    
    public Calendar getValue() {
        return this.value;
    }
    
    /**
     * Unlike the constructor, this keeps the milliseconds, so two times in the same second can
     * compare unequal.
     */
    public void setValue(Calendar value) {
        this.value = value;
    }
    
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }
    
    /**
     * Calendar.equals also compares settings such as the time zone, so the same instant in
     * different zones is not equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final UTCTime other = (UTCTime) obj;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }
    
    public String toString() {
        return this.toString(0);
    }
    
    public String toString(int tabs) {
        // Formats with the "en" locale and ignores tabs; a null value throws NullPointerException.
        return DateFormat.getInstance("en").format(this.value.getTime());
    }
    
}
