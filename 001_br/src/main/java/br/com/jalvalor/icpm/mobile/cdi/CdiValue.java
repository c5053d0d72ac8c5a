/*
 * Pairs a stored object with the context it is bound to. CDI.removes drops every entry whose type
 * and id match the context that is ending.
 */
package br.com.jalvalor.icpm.mobile.cdi;

class CdiValue {
	
	Object implementationObject;
	ContextType contextType;
	int contextId;
	
	public CdiValue(Object implementationObject) {
		this.implementationObject = implementationObject;
		this.contextType = ContextType.APPLICATION;
		this.contextId = 1;
	}
	
	public CdiValue(Object implementationObject, ContextType contextType, int contextId) {
		this.implementationObject = implementationObject;
		this.contextType = contextType;
		this.contextId = contextId;
	}
	
}
