package br.com.jalvalor.icpm.android.util;

/**
 * Counts down from the startup value given to the constructor, measured against an inner timer.
 */
public class CountdownTimer extends Timer {
	
	private boolean finished = false;
	
	private Timer timer = new Timer();

	public CountdownTimer(long startupTime) {
		super();
		this.setStartupTimeMillis(startupTime);
		
	}

	

	@Override
	public void startTimer() {
		this.timer.startTimer();
	}

	

	@Override
	public double getElapsedTime() {
		double remainingTime;
		// Once the remaining time reaches zero or below, it latches: that call and every later one
		// return 0.0.
		if (this.finished) {
			remainingTime = 0.0;
		} else {
			remainingTime = this.getStartupTimeMillis()	- timer.getElapsedTime();

			if (remainingTime <= 0.0) {
				this.finished = true;
				remainingTime = 0.0;
			}
		}
		return remainingTime;
	}
	
	
}
