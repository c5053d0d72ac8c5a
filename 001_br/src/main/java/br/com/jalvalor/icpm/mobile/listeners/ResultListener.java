package br.com.jalvalor.icpm.mobile.listeners;

/**
 * Result handler for unparametrized model.
 */
public interface ResultListener { 
    /**
     * Invoked when operation is successful.
     * 
     * @param result the operation result, can be null.
     */
    void onFinished(Object result);

    /**
     * Invoked when operation fails.
     *
     * @param e the generated exception.
     */
    void onFailed(Exception e);
}
