package br.com.jalvalor.icpm.mobile.cdi;

import br.com.jalvalor.icpm.mobile.application.IcpmConstants;
import br.com.jalvalor.icpm.mobile.log.Log;

import esec.lang.EsecRuntimeException;
import esec.util.Stack;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static registry of bean classes and live instances, with one stack of open contexts per
 * ContextType. All state is shared across the whole process.
 */
public class CDI {

	private static Hashtable classes, objects;
	private static ContextInfo actualContexts;
	private static Vector listeners;
	
	private static boolean ending = false;
	private static int[] lastContextIds = new int[ContextType.size];
	
	static {
		// Fills the fields before any static method can run. endAll calls reset again to drop
		// everything.
		reset();
	}
	
	private static void reset() {
		classes = new Hashtable();
		objects = new Hashtable();
		actualContexts = new ContextInfo();
		listeners = new Vector();
	}
	
	/**
	* Register an interface or class as a bean.
	* Registration is done through a bean main class, and optionally an interface.
	* 
	* @param interfaceClass The interface or class.
	* @param implementationClass The bean main class.
	*/
	public static void register(Class interfaceClass, Class implementationClass) {
		// A later registration for the same interface replaces the earlier one. Only instances
		// created afterwards use it.
		classes.put(interfaceClass, implementationClass);
	}
	
	/**
	* Outject an instance to the CDI (with default authorization token).
	* 
	* @param interfaceClass The interface or class it implements
	* @param implementationObject The object
	*/
	public static void outject(Class interfaceClass, Object implementationObject) {
		// Token 0 is the default, so this entry is the one the token-less inject calls find.
		CdiKey key = new CdiKey(interfaceClass);
		CdiValue value = new CdiValue(implementationObject);
		// The stored object stays bound to APPLICATION context id 1 until an inject with a token
		// rebinds it.
		objects.put(key, value);
	}
	
	/**
	* Outject an instance to the CDI, specifying its authorization token.
	* 
	* @param interfaceClass The interface or class it implements
	* @param implementationObject The object
	* @param authorizationToken The authorization token.
	*/
	public static void outject(Class interfaceClass, Object implementationObject, long authorizationToken) {
		CdiKey key = new CdiKey(interfaceClass, authorizationToken);
		CdiValue value = new CdiValue(implementationObject);
		objects.put(key, value);
	}
	
	/**
	* Inject an instance from the CDI (with default authorization token), with the ability to instantiate objects
	* that don't yet exist in the registry. 
	*/
	public static <T> T inject(Class<T> interfaceClass) {
		return inject(interfaceClass, true);
	}
	
	/**
	* Inject an instance from the CDI (with default authorization token).
	* 
	* @param canTryInstantiate True if it will create (if necessary) the object described by bean (only do this for APPLICATION-scoped beans) 
	*/
	@SuppressWarnings("unchecked")
	public static <T> T inject(Class<T> interfaceClass, boolean canTryInstantiate) {
		Object result = null;

		CdiKey key = new CdiKey(interfaceClass);
		// Looks up token 0 only. Objects outjected under another token are never returned here.
		CdiValue value = (CdiValue)objects.get(key);
		if (value == null) {
			if(!canTryInstantiate) {
				return null;
			}
			// Null means no implementation class is registered. A failing constructor or inject
			// throws instead.
			Object instance = instantiate(interfaceClass);
			if (instance == null) {
				return null;
			}
			value = new CdiValue(instance);
			// The new instance is cached under token 0 in APPLICATION context 1, so later calls
			// reuse it.
			objects.put(key, value);
		}
		result = value.implementationObject;
	
		return (T) result;
	}
	
	/**
	* Injects an instance outjected with the given authorization token and binds it to the caller's context.
	*/
	public static Object inject(long authorizationToken, Class interfaceClass, IContext caller) {
		Object result = null;
		CdiKey key = new CdiKey(interfaceClass, authorizationToken);
		CdiValue value = (CdiValue)objects.get(key);
		if (value == null) {
			// A missing entry is logged and null is returned rather than thrown.
			Log.error(caller, "Couldn't inject object of type " + interfaceClass.getName() + " with token " + authorizationToken, null);
		} else {
			// Rebinding ties the object's lifetime to the caller: ending that context removes it
			// and destroys it if it is Destroyable.
			value.contextType = caller.getContextType();
			value.contextId = caller.getContextId();
			result = value.implementationObject;
		}
		
		return result;
	}
	
	/**
	* Should not be called from the outside! CDI-internal use only!
	*/
	private static Object instantiate(Class interfaceClass) {
		try {
			Object result;
			Class implementationClass = (Class)classes.get(interfaceClass);
			
			if (implementationClass != null) {
				// Needs an accessible no-argument constructor. An IBean gets inject() before it is
				// cached or returned.
				result = implementationClass.newInstance();
				if (result instanceof IBean) {
					((IBean)result).inject();
				}
			} else {
				result = null;
			}
			
			return result;
		}
		catch (Exception e) {
			throw new EsecRuntimeException("Failed to instantiate: " + interfaceClass.getName(), e);
		}
	}
	
	/**
	* Should not be called from the outside! CDI-internal use only!
	*/ 
	private static void removes(ContextType contextType, int contextId) {
		// Each entry bound to the given context is removed first, then destroyed if it is
		// Destroyable.
		Enumeration keys = objects.keys();
		while (keys.hasMoreElements()) {
			CdiKey key = (CdiKey)keys.nextElement();
			CdiValue value = (CdiValue)objects.get(key);
			if (value.contextId == contextId && value.contextType == contextType) {
				objects.remove(key);
				if (value.implementationObject instanceof Destroyable) {
					((Destroyable)value.implementationObject).destroy();
				}
			}
		}
	}
	
	
	public static void startContext(IContext contextObject) {
		ContextType type = contextObject.getContextType();
		// Ordinals index the stacks directly, so they must lie in 0..size-1.
		Stack stack = actualContexts.contextStacks[type.ordinal];
		
		if (stack.isEmpty()) {
			lastContextIds[type.ordinal] = 0;
		}
		stack.push(contextObject);
		// The id counts up from 1 while this type's stack stays non-empty, so open contexts of
		// one type never share an id.
		contextObject.setContextId(++lastContextIds[type.ordinal]);
		
		contextObject.inject();
		
		if(!IcpmConstants.RELEASE_BUILD){
			Log.trace(CDI.class, "Started context: type = " + type.name + ", id = " + contextObject.getContextId() + ", class = " + contextObject.getClass().getName());
		}
		notifyListeners(contextObject, true);
	}
	
	public static void endContext(IContext contextObject) {
		ContextType type = contextObject.getContextType();
		int id = contextObject.getContextId();
		Stack stack = actualContexts.contextStacks[type.ordinal];
		
		if(!IcpmConstants.RELEASE_BUILD){
			Log.trace(CDI.class, "Ending context: type = " + type.name + ", id = " + contextObject.getContextId() + ", class = " + contextObject.getClass().getName());
		}
		
		try {
			Log.info(CDI.class, "Ending context: "+contextObject.getClass().getName());
		}catch(Exception e){
			
		}
		
		// Bound objects are removed even when the id no longer matches a stack slot.
		removes(type, id);
		// Only a context still on the stack is removed from it and notifies listeners.
		if(stack.removeElement(contextObject)){
			notifyListeners(contextObject, false);
		}
	}
	
	public static void endAll() {
		// Guards against re-entry from end(). The flag is not cleared afterwards, so later calls
		// do nothing until setEnding(false).
		if (!ending) {
			ending = true;
			if(!IcpmConstants.RELEASE_BUILD){
				Log.trace(CDI.class, "Ending all contexts");
			}
			
			for (int i=0; i<ContextType.size; i++) {
				// Each context is popped before end() runs, so any endContext it triggers sees the
				// shorter stack.
				while (!actualContexts.contextStacks[i].isEmpty()) {
					((IContext)actualContexts.contextStacks[i].pop()).end();
				}
			}
			// Drops registrations, instances and listeners, including any added while the contexts
			// were ending.
			reset();
		}
	}
	
	public static boolean isEnding() {
		return ending;
	}
	
	public static void setEnding(boolean ending) {
		CDI.ending = ending;
	}
	
	public static ContextInfo getActualContexts() {
		return actualContexts;
	}
	
	public static void addContextChangeListener(ContextChangeListener newListener) {
		listeners.addElement(newListener);
		if(!IcpmConstants.RELEASE_BUILD){
			Log.trace(CDI.class, "Added ContextChangeListener: " + newListener.getClass().getName());
		}
	}

	public static void removeContextChangeListener(ContextChangeListener expiringListener) {
		listeners.removeElement(expiringListener);
		if(!IcpmConstants.RELEASE_BUILD){
			Log.trace(CDI.class, "Removed ContextChangeListener: " + expiringListener.getClass().getName());
		}
	}
	
	/**
	 * Listeners are called in the order they were added: true means started, false means ended.
	 */
	private static void notifyListeners(IContext context, boolean creating) {
		Enumeration elements = listeners.elements();
		while(elements.hasMoreElements()) {
			ContextChangeListener listener = (ContextChangeListener)elements.nextElement();
			if(creating) {
				listener.onContextStarted(context);
			} else {
				listener.onContextEnded(context);
			}
		}
	}
	
}
