/*
 * Identifies an entry in the CDI registry by class plus authorization token, so one class can hold
 * a separate object for each token.
 */
package br.com.jalvalor.icpm.mobile.cdi;

final class CdiKey {
	public CdiKey(Class interfaceClass) {
		this.interfaceClass = interfaceClass;
		// Token 0 is the default, so this key equals one built with an explicit token of 0.
		this.authorizationToken = 0;
	}
	
	public CdiKey(Class interfaceClass, long authorizationToken) {
		this.interfaceClass = interfaceClass;
		this.authorizationToken = authorizationToken;
	}
	
	final Class interfaceClass;
	final long authorizationToken;
	
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit token into an int. For token 0 the result becomes 31 here, and 961 plus
		// the class hash after the next step.
		result = prime * result + (int)(authorizationToken ^ (authorizationToken >>> 32));
		result = prime * result
				+ ((interfaceClass == null) ? 0 : interfaceClass.hashCode());
		return result;
	}
	
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CdiKey other = (CdiKey)obj;
		if (authorizationToken != other.authorizationToken)
			return false;
		if (interfaceClass == null) {
			if (other.interfaceClass != null)
				return false;
		} else if (!interfaceClass.equals(other.interfaceClass))
			return false;
		return true;
	}
}
