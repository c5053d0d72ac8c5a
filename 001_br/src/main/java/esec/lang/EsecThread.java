/*
 * Thread base class with cooperative pause and stop. run checks state once, calls execute, then
 * cleanUp, discarding any ThreadException and any cleanup exception. Subclasses call checkState to
 * block while paused and to leave via ThreadException after interrupt.
 */
package esec.lang;

public abstract class EsecThread extends Thread {

	private volatile boolean paused = false;
	private volatile boolean interrupted = false;

	protected void cleanUp() throws Exception {
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void proceed() {
		paused = false;
		notifyAll();
	}

	public void interrupt() {
		if (!isInterrupted())
			interrupted = true;

		if (isAlive())
			super.interrupt();
	}

	protected synchronized void checkState() throws ThreadException {
		// Waits in one-second steps, so a paused thread resumes after proceed's notifyAll, or
		// within a second at most.
		while (paused) {
			try {
				wait(1000);
			}
			catch (InterruptedException e) {
				throw new ThreadException("The wait() was interrupted", e);
			}
		}
		if (interrupted)
			throw new ThreadException("Thread is in interrupted state");
	}

	protected abstract void execute() throws ThreadException;

	public synchronized boolean isPaused() {
		return paused;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public void run() {
		try {
			checkState();
			execute();
		}
		catch (ThreadException e) {
		}

		try {
			cleanUp();
		}
		catch (Exception e) {
		}
	}
}
