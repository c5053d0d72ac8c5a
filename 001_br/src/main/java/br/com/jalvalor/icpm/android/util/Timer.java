/*
 * Measures wall-clock time with System.currentTimeMillis. startTimer stamps both the initial and
 * startup times. While the timer is started, each elapsed query refreshes its own end stamp; after
 * stopTimer, queries keep returning the value from the last refresh. getElapsedTime reports
 * seconds from the initial time, and getElapsedTimeMillis reports milliseconds from the startup
 * time.
 */
package br.com.jalvalor.icpm.android.util;

public class Timer {
	private long startupTimeMillis;
	private long finalTimeMillis;
	private long initialTime = 0;
	private long finalTime = 0;
	private boolean started = false;


	public long clock() {
		return System.currentTimeMillis();
	}

	
	public long difftime(long finalTime, long initialTime) {
		return finalTime - initialTime;
	}

	public void startTimer() {
		this.started = true;
		this.initialTime = this.clock();
		this.startupTimeMillis = this.clock();
	}

	public void restartTime() {
		this.stopTimer();
		this.startTimer();
	}

	public void pauseTimer() {

	}

	public void stopTimer() {

		this.started = false;
	}

	public long getStartupTimeMillis() {
		return startupTimeMillis;
	}



	public void setStartupTimeMillis(long startupTimeMillis) {
		this.startupTimeMillis = startupTimeMillis;
	}



	public long getFinalTimeMillis() {
		return finalTimeMillis;
	}



	public void setFinalTimeMillis(long finalTimeMillis) {
		this.finalTimeMillis = finalTimeMillis;
	}



	public long getInitialTime() {
		return initialTime;
	}

	public void setInitialTime(long initialTime) {
		this.initialTime = initialTime;
	}

	public long getFinalTime() {
		return finalTime;
	}

	public void setFinalTime(long finalTime) {
		this.finalTime = finalTime;
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * Example: with an initial time of 1000 and a clock reading of 3500, the difference is 2500
	 * ms, returned as 2.5.
	 */
	public double getElapsedTime() {
		if (this.started) {
			this.finalTime = this.clock();
		}

		return ((double) this.difftime(this.finalTime, this.initialTime) / 1000);
	}
	
	
	/**
	 * This reading keeps its own end stamp, so it can disagree with getElapsedTime when the two
	 * are sampled at different moments.
	 */
	public long getElapsedTimeMillis() {
		if (this.started) {
			this.finalTimeMillis = this.clock();
		}

		return finalTimeMillis - startupTimeMillis;
	}
}
