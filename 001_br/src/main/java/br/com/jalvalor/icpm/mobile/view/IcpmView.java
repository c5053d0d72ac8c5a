package br.com.jalvalor.icpm.mobile.view;

/**
 * Abstract interface of all views used in the system
 */
public interface IcpmView {
	
	/**
	 * Method called to refresh a screen without passing any argument
	 */
	void refresh();
	
	/**
	 * Method called to refresh a screen passing arguments for screen's needing
	 * 
	 * @param arg parameters for the screen
	 */
	void refresh(ViewParameters arg);
	
	/**
	 * Returns the ViewType that identifies this view.
	 */
	ViewType getType();
}
