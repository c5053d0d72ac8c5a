/*
 * Stage numbers that order interceptors in a chain, lowest first; size counts them.
 */
package br.com.jalvalor.icpm.mobile.interceptors;


public final class InputStage
{
	public static final int DECODE = 0; 
	public static final int VALIDATE = 1; 
	public static final int SECURITY = 2;
	public static final int HANDLE = 3;

	public static final int size = 4;
}
