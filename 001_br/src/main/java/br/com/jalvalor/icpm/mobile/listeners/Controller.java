package br.com.jalvalor.icpm.mobile.listeners;

/**
 * Generic action controller.
 */
public interface Controller {
    /**
     * Called when input data is passed.
     * 
     * @param data the result, can be null.
     */
    void ok(Object data);

    /**
     * Called when the operation is cancelled.
     * 
     * @param data the result, can be null.
     */
    void cancel(Object data);

    /**
     * Called when the hard (device) back button is pressed.
     */
    void hardBack();
}
