/*
 * Collects the optional texts and a payload object that a view's refresh receives, with the
 * controller as the only value set at construction. Every setter returns the same instance, so
 * calls chain, for example new ViewParameters(c).setTitleText(t).setOkText(o); any field never set
 * stays null.
 */
package br.com.jalvalor.icpm.mobile.view;

import br.com.jalvalor.icpm.mobile.listeners.Controller;

/**
 * Class which stores all the parameters used in the refresh method of IcpmView. The needed fields should be filled in this object before sending in a refresh method.
 */
public class ViewParameters {

	private String titleText;

	private String okText;

	private String cancelText;

	private String customText;

	private String auxText;

	/**
	 * Untyped payload that the receiving view has to cast back to the type the caller stored.
	 */
	private Object parameterObject;

	/**
	 * Has no setter, so it stays the instance given to the constructor, which may be null since
	 * nothing checks it.
	 */
	private Controller controller;

	/**
	 * Constructor which only controller is a mandatory argument
	 */
	public ViewParameters(Controller controller) {
		this.controller = controller;
	}

	public String getTitleText() {
		return titleText;
	}

	public String getOkText() {
		return okText;
	}

	public String getCancelText() {
		return cancelText;
	}

	public String getCustomText() {
		return customText;
	}

	public String getAuxText() {
		return auxText;
	}

	public Object getParameterObject() {
		return parameterObject;
	}

	public Controller getController() {
		return controller;
	}

	public ViewParameters setTitleText(String titleText) {
		this.titleText = titleText;
		return this;
	}

	public ViewParameters setOkText(String okText) {
		this.okText = okText;
		return this;
	}

	public ViewParameters setCancelText(String cancelText) {
		this.cancelText = cancelText;
		return this;
	}

	public ViewParameters setCustomText(String customText) {
		this.customText = customText;
		return this;
	}

	public ViewParameters setAuxText(String auxText) {
		this.auxText = auxText;
		return this;
	}

	public ViewParameters setParameterObject(Object parameterObject) {
		this.parameterObject = parameterObject;
		return this;
	}

	/**
	 * Includes parameterObject and controller through their own toString, so a null one prints as
	 * "null".
	 */
	@Override
	public String toString() {
		return "ViewParameters [titleText=" + titleText + ", okText=" + okText + ", cancelText=" + cancelText + ", customText=" + customText + ", auxText=" + auxText + ", parameterObject="
				+ parameterObject + ", controller=" + controller + "]";
	}

}
