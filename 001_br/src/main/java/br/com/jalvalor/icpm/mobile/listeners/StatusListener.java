package br.com.jalvalor.icpm.mobile.listeners;

/**
 * Allows a process to report its status.
 */
public interface StatusListener extends ResultListener {
    /**
     * Invoked to update the operation status.
     * 
     * @param current the current step.
     * @param total the expected total steps.
     */
    void onStep(int current, int total);
}
