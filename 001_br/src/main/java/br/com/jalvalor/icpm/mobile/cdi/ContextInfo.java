/*
 * Keeps one stack of open contexts for each context type, indexed by the type's ordinal. CDI
 * pushes onto it in startContext and removes from it in endContext.
 */
package br.com.jalvalor.icpm.mobile.cdi;

import esec.util.Stack;

public final class ContextInfo {

	Stack[] contextStacks;
	
	public ContextInfo() {
		// Sized by ContextType.size so that every ordinal indexes a stack.
		contextStacks = new Stack[ContextType.size];
		for (int i=0; i<contextStacks.length; i++) {
			contextStacks[i] = new Stack();
		}
	}
	
	public Stack getViewContextStack() {
		return contextStacks[ContextType.VIEW.ordinal];
	}
	
	public Stack<IContext> getFlowContextStack() {
		return contextStacks[ContextType.FLOW.ordinal];
	}
	
	public Stack getApplicationContextStack() {
		return contextStacks[ContextType.APPLICATION.ordinal];
	}
	
}
