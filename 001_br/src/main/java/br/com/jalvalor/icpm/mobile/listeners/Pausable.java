package br.com.jalvalor.icpm.mobile.listeners;

/**
 * Allows for pausing/resuming the underlying process.
 */
public interface Pausable {
    boolean isPaused();

    void pause();

    void resume();

    /**
     * cancel ends the process, while a pause can be undone by resume.
     */
    void cancel();
}
