package br.com.jalvalor.icpm.per.exceptions;

import esec.lang.EsecException;

/**
 * Exception class used by decoders and encoders when a value violate a constraint.
 */
public class ConstraintException extends EsecException
{
    public static final long serialVersionUID = 8803050252140872467L;

    /**
     * Default construct.
     * @param value The value that violate the constraint.
     * @param low The low value allowed.
     * @param up The upper value allowed.
     */
    public ConstraintException(int value, Integer low, Integer up)
    {
        super("Value of out of bounds. [value = " + value + ", min = " + low + ", max = " + up + "]");
    }
    
    /**
     * Default construct. Used on SEQUENCE OF types.
     * @param value The value that violate the constraint.
     * @param up The upper value allowed.
     */
    public ConstraintException(int value, Integer up)
    {
        super("Value of out of bounds. [value = " + value + ", max = " + up + "]");
    }
    
    /**
     * Default construct.
     * @param value The value that violate the constraint.
     * @param low The low value allowed.
     * @param up The upper value allowed.
     */
    public ConstraintException(long value, Long low, Long up)
    {
        super("Value of out of bounds. [value = " + value + ", min = " + low + ", max = " + up + "]");
    }
    
    /**
     * Default construct. Used on SEQUENCE OF types.
     * @param value The value that violate the constraint.
     * @param up The upper value allowed.
     */
    public ConstraintException(long value, Long up)
    {
        super("Value of out of bounds. [value = " + value + ", max = " + up + "]");
    }
}
