package br.com.jalvalor.icpm.per.unaligned;

import br.com.jalvalor.icpm.per.exceptions.ConstraintException;
import br.com.jalvalor.icpm.per.exceptions.DecodeException;
import br.com.jalvalor.icpm.per.utils.BitArrayInputStream;

import esec.math.SimpleBigInteger;
import esec.util.TimeZoneUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * This class provide a set of methods to decode some basic types of PER unaligned.
 */
public class PERUnalignedDecoderUtils
{


    /**
     * Decode a PER unaligned Integer value.
     * 
     * @param stream Stream of bytes that contains information of this value.
     * @param min The minimum allowed value.
     * @param max The maximum allowed value.
     * @return The decoded Integer.
     */
    public static Integer decodeInteger(InputStream stream, Integer min, Integer max)
    {
		return new Integer(PERUnalignedDecoderUtils.decodeInt(stream, min, max));
    }
	
	/**
	 * Decode a PER unaligned int value.
	 * 
	 * @param stream Stream of bytes that contains information of this value.
	 * @return The decoded int.
	 */
	public static int decodeInt(InputStream stream)
	{
	    return (int) PERUnalignedDecoderUtils.decodeLong(stream, null, null).longValue();
	}
	
	/**
	 * Decode a PER unaligned int value.
	 * 
	 * @param stream Stream of bytes that contains information of this value.
	 * @param min The minimum allowed value.
	 * @param max The maximum allowed value.
	 * @return The decoded int.
	 */
	public static int decodeInt(InputStream stream, Integer min, Integer max)
	{
	    Long lMin = null;
	    Long lMax = null;
	    
	    if (min != null) lMin = new Long(min.longValue());
	    if (max != null) lMax = new Long(max.longValue());
	    
	    /* use decodeLong */
	    return (int) PERUnalignedDecoderUtils.decodeLong(stream, lMin, lMax).longValue();
	}
	
	/**
     * Decode a PER unaligned long value.
     * 
     * @param stream Stream of bytes that contains information of this value.
     * @param low The minimum allowed value.
     * @param up The maximum allowed value.
     * @return The decoded long.
     */
    public static Long decodeLong(InputStream stream, Long low, Long up)
    {
        boolean hasConstraint = (low != null && up != null) ? true : false; 
        long result = 0L; 
        BitArrayInputStream bitstream = (BitArrayInputStream) stream;
        
        if (hasConstraint)
        {
            result = decodeConstraintNumber(low, up, bitstream);
        }
        else
        {
            result = decodeUnconstraintNumber(bitstream);
        }
        
        return new Long(result);
    }
	   
	/**
	 * Decode a PER unaligned boolean value.
	 * 
	 * @param stream Stream of bytes that contains information of this value.
	 * @return The decoded boolean.
	 */
	public static boolean decodeBoolean(InputStream stream)
	{
		try
		{
			return ((BitArrayInputStream) stream).readBit() == 1;
		}
		catch (IOException e)
		{
			throw new DecodeException("Error on read bytes for 'decode boolean'.", e);
		}
	}
		
	/**
	 * Decode a PER unaligned UTF8 string value.
	 * 
	 * @param stream Stream of bytes that contains information of this value.
	 * @return The decoded String.
	 * 
     * @throws ConstraintException Throw when some values fail to satisfy a constraint.
	 */
	public static String decodeUTF8String(InputStream stream) 
	    throws ConstraintException, UnsupportedEncodingException
    {
	    /* 12 is the ASN.1 UTF8String tag */
	    return decodeString(stream, 12);
    }
	
	/**
	 * Decode a PER Unaligned string value.
	 * 
	 * @param stream Stream of bytes that contains information of this value.
	 * @param stringType The ASN.1 tag of the string type to be decoded.
	 * @return The decoded String.
	 *          
     * @throws ConstraintException Throw when some values fail to satisfy a constraint.
	 */
	public static String decodeString(InputStream stream, int stringType) 
	    throws ConstraintException, UnsupportedEncodingException
	{
		int len;
		String s;

		/* X.691 - Section 27 "Encoding of character string types" */
		
		if (!PERUnalignedUtils.is7BitEncodedString(stringType))
		{
            len = decodeLength(stream, null, null);
		    
			/* Byte alignment */
			{
    			skipAlignedBits(stream);
    			
    			if (len > 0)
    			{
    				byte[] buffer = new byte[len];
    				
    				try
                    {
    				    stream.read(buffer);
                    }
                    catch (IOException e)
                    {
                        throw new DecodeException("Error on read bytes for 'decode string 7bit'.", e);
                    }
    				
    				s = PERUnalignedUtils.bufferToASN1String(buffer, stringType);
    			}
    			else
    			{
    				s = "";
    			}
			}
		}
		else /* 7-bit encoded string */
		{
			len = decodeLength(stream, null, null);
			
			if (len > 0)
			{
    			BitArrayInputStream bitstream = (BitArrayInputStream) stream;
    			byte[] buffer = new byte[len];
    			
    			for (int i = 0; i < len; i++)
    			{
    				try
                    {
                        buffer[i] = (byte) bitstream.readBits(7);
                    }
                    catch (IOException e)
                    {
                        throw new DecodeException("Error on read bytes for 'decode string'.", e);
                    }
    			}
    			
    			/* String content bit alignment skipped */
    			
    			s = new String(buffer);
			}
			else
			{
			    s = "";
			}
		}
		
		return s;
	}
	
	/**
	 * Decode a PER Choice type.
	 * 
	 * @param num The quantity of choices.
	 * @return The index of available choice that was selected. This index starts on one.
	 */
	public static int decodeChoicePreamble(InputStream stream, int num)
	{
	    return (int) decodeConstraintNumber(1, num, stream);
	}
	
	/**
	 * Decode the Sequence of value of a PER SEQUENCE OF type.
	 * 
	 * @return The number of sequence of items.
	 * 
     * @throws ConstraintException Throw when some values fail to satisfy a constraint.
	 */
	public static int decodeSequenceOfPreamble(InputStream stream)
	    throws ConstraintException
	{
        return decodeLength(stream, null, null);
	}
	
	/**
	 * Decode the preamble of a PER SEQUENCE type.
	 * 
	 * @param num The quantity of optional / default fields.
	 * @return The preamble of the SEQUENCE type.
	 */
	public static int decodeSequencePreamble(InputStream stream, int num)
	{
	    try
        {
            return ((BitArrayInputStream) stream).readBits(num);
        }
        catch (IOException e)
        {
            throw new DecodeException("Error on read bytes for 'decode sequece preamble'.", e);
        }
	}
	
	/**
	 * Decode a PER Enum types.
	 * 
	 * @param max The maximum index of enumeration.
	 * @return The enumeration index that was selected. This index starts on zero. 
	 */
	public static int decodeEnum(InputStream stream, int max)
	{
		/* X.691 - Section 13 : The type "ENUMERATED" */
		return (int) decodeConstraintNumber(0, max, (BitArrayInputStream) stream);
	}

	/**
	 * Decode a PER unaligned OCTET STRING type.
	 * 
	 * @param stream Stream of bytes that contains information of this value.
	 * @return The decoded octet string.
	 * 
	 * @throws ConstraintException
	 */
	public static byte[] decodeOctetString(InputStream stream)
	    throws ConstraintException
	{
	    int sizeOfString = 0;
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    
	    /* X.691 - Section 15 - Encoding of an octet string 
	       without the "contributed subclause 15.9". */
	    
	    do
	    {
	        sizeOfString = decodeLength(stream, null, null);
	        
	        /* Byte alignment */
	        skipAlignedBits(stream);
	        
	        if (sizeOfString > 0)
	        {
                try
                {
                    byte[] octets = new byte[sizeOfString];
                    stream.read(octets);
                    os.write(octets);
                }
                catch (IOException e)
                {
                    throw new DecodeException("Error on read bytes for 'decode octet string'.", e);
                }
	        }
	    }
	    while(sizeOfString >= 16384);
	    
	    return os.toByteArray();
	}
	
	/**
	 * Decode a PER unaligned lenght of some PER type.
	 * 
	 * @param stream Stream of bytes that contains information of the length value.
	 * @param min The minimum length allowed.
	 * @param max The maximum length allowed.
	 * @return The decoded length.
	 * @throws ConstraintException
	 */
	public static int decodeLength(InputStream stream, Integer min, Integer max) 
	    throws ConstraintException
	{
		int result;
		
		if (max != null && min != null)
		{
			result = decodeConstraintLengthDeterminant(min, max, stream);
		}
		else if (max != null)
		{
			result = max;
		}
		else 
		{
			result = decodeLengthDeterminant(stream);
		}
		
		PERUnalignedUtils.checkConstraints(result, min, max);
		
		return result;
	}

    /**
     * Decode a PER Unaligned DER SimpleBigInteger.
     * 
     * @param input Stream of bytes that contains information of this value.
     * 
     * @return The decoded SimpleBigInteger.
     * 
     * @throws ConstraintException
     */
    public static SimpleBigInteger decodeSimpleBigInteger(InputStream input) throws ConstraintException
    {
        return new SimpleBigInteger(decodeOctetString(input));
    }
    
    /**
     * Decode a PER Unaligned UTCTime String for a {@link Calendar} object.
     * 
     * @param input Stream of bytes that contains information of this value.
     * 
     * @return The decoded time, converted to local time.
     * 
     * @throws ConstraintException When some value failed to satisfy a PER Constraint. 
     * @throws UnsupportedEncodingException When string encoding is not supported.
     */
    public static Calendar decodeUTCTime(InputStream input) 
        throws UnsupportedEncodingException, ConstraintException
    {
        /* 23 is the ASN.1 UTCTime tag */
        String data = decodeString(input, 23);
        Calendar cal = Calendar.getInstance(TimeZoneUtils.GMT);
        int year = Integer.valueOf(data.substring(0, 2));

        if (year < 70) 
        {
            year += 2000; 
        }
        else
        {
            year += 1900; 
        }

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, Integer.valueOf(data.substring(2, 4)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(data.substring( 4,  6)));
        cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(data.substring(6, 8)));
        cal.set(Calendar.MINUTE, Integer.valueOf(data.substring(8, 10)));
        cal.set(Calendar.SECOND, Integer.valueOf(data.substring(10, 12)));
        cal.set(Calendar.MILLISECOND, 0);

        return TimeZoneUtils.utcTimeToLocalTime(cal);
    }
    
    // ------------------------------------------

    /**
     * Decode a constraint number from stream of bytes PER encoded.
     * 
     * @param low The lower value allowed.
     * @param up The upper value allowed.
     * @param stream Bit by bit stream for read the next value.
     * 
     * @return The decoded constraint value.
     */
    private static long decodeConstraintNumber(long low, long up, InputStream stream)
    {
    	long result = 0;
        long range = up - low;
        int maxCstrBits = PERUnalignedUtils.getMaxBitLength(range);
        
        /* one or more bits are necessary */
		if (range != 0)
		{
			int nbits = maxCstrBits;
			
			try
            {
			    /* First, read bytes. */
			    while(nbits > 7)
			    {
			        nbits -= 8;
			        
			        int b = stream.read();
			        
			        result |= ((long) b) << (nbits);
			    }
			    
			    /* then, read the rest of bits. */
			    if (nbits > 0)
			    {
			        result |= ((BitArrayInputStream) stream).readBits(nbits);
			    }
                
            }
            catch (IOException e)
            {
                throw new DecodeException("Error on read bytes for 'decode costraint number'.", e);
            }

			if (result < 0 || result > range)
			{
				throw new DecodeException("Decoded constraint number out of bounds. [offset = " + result + ", range = " + range + "]");
			}

			up = result + low;
		}    		

        /* with an empty range the only possible value is the bound itself */
        return up;
    }


	private static void skipAlignedBits(InputStream stream)
	{
		/* unaligned PER has no padding bits to skip */
	}
    
    /**
     * Decode a PER UNCONSTRAINED integer value.
     * 
     * @param stream The bit stream that contais information for extract this integer value.
     * @return The decoded long value.
     */
    private static long decodeUnconstraintNumber(BitArrayInputStream stream)
    {
    	long result = 0;
    	
        /* First decode the length of the value, then the value bytes */
        
        /* This "alignment" may be unnecessary. */
        int numLen = decodeLengthDeterminant(stream);
        skipAlignedBits(stream);
        result += decodeIntegerValueAsBytes(numLen, stream);
        
        return result;
    }
    
    /**
     * Decode PER "length determinant".
     *  
     * @param stream Stream of bytes that contains the determinant information.
     * @return The decoded length determinant.
     */
    private static int decodeLengthDeterminant(InputStream stream)
    {
    	/* X.691 - 10.9.3.1 
    	 * 
    	 * Using long form in order to determinate di size.
    	 */
        int result;
        
        skipAlignedBits(stream);
        
        try
        {
        	result = stream.read();
        	
        	if ((result & 0x80) != 0)
        	{
        		if ((result & 192) >= 192)
        		{
        			result = (result & 0x07) * (16384);
        		}
        		else
        		{
        			result = (result & 0x3F) << 8;
        			result |= stream.read();
        		}
        	}
        	
        	return result;
        }
        catch (IOException e)
        {
            throw new DecodeException("Error on read bytes for 'decode length determinant'.", e);
        }
    }
    
    /**
     * Decode an integer value from stream of bytes.
     * 
     * @param intLen The quantity of bytes to read.
     * @param stream The stream containing the bytes to read.
     * @return The decoded value.
     */
    private static long decodeIntegerValueAsBytes(int intLen, InputStream stream)
    {
        /* X.691 - 10.9.3.8.1
         * Encoding is as an octet aligned bit field,
         * with the MSB of the integer in the MSB of the first octet,
         * followed by successively less significant octets
         * and the LSB of the integer is in the LSB of the last octet.
         */
    	long value = 0;
    	
    	for (int i = 0; i < intLen; i++)
    	{
    		int bt;
    		
    		try
            {
                bt = stream.read();
            }
            catch (IOException e)
            {
                throw new DecodeException("Error on read bytes for 'decode integer value'.", e);
            }
    		
    		if (bt == -1) throw new DecodeException("Unexpected EOF when decoding!");
    		
    		if (i == 0 && (bt & ~0x7F) != 0)
    		{
    			bt -= (1 << 8);
    		}
    		
    		value = value << 8 | bt;
    	}
    		
    	return value;
    }
    
    /**
     * Decode Length Determinant using PER Constraint and above
     * the range 0..65535, PER Length Determinant  on the form
     * of a sequence of bytes if the upper bound is greater than
     * 65535.
     * 
     * @param low The lower value allowed. For length types this value is greater than 0.
     * @param up The upper value allowed.
     * @param stream The stream of bytes containing thie value.
     * @return The decoded length determinant.
     */
    private static int decodeConstraintLengthDeterminant(int low, int up, InputStream stream)
    {
        return (up <= 65535)
        ? (int) decodeConstraintNumber(low, up, stream) 
        : decodeLengthDeterminant(stream);
    }
}
