package br.com.jalvalor.icpm.mobile.util;

/**
 * Implemented by types that produce text meant for the user, separate from toString.
 */
public interface UserReadable {

	/**
	 * Creates a user readable text representing an object.
	 * 
	 * @return the text representing the object.
	 */
	String toUserString();

}
