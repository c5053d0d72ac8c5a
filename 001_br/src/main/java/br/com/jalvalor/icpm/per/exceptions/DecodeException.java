package br.com.jalvalor.icpm.per.exceptions;

import esec.lang.EsecRuntimeException;

import java.io.IOException;

/**
 * Exception thrown when the decoder cannot continue because some problem.
 */
public class DecodeException extends EsecRuntimeException
{
	public static final long serialVersionUID = 8803050252140872467L;
	
	/**
     * Default construct.
     * @param msg The error message.
     */
    public DecodeException(String msg) 
    {
    	super(msg);
    }

    /**
     * Default construct.
     * @param msg The error message.
     * @param e The I/O error whose message is appended.
     */
    public DecodeException(String msg, IOException e) 
    {
    	super(msg + " : " + e.getMessage());
    }
}
