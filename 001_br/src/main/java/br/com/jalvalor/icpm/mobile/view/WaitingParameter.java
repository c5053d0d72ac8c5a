/*
 * Holds progress for a waiting screen: a total step count, default 1 unless given, and a current
 * step starting at 0. nextStep advances the current step by one through setStep, without comparing
 * it to the total.
 */
package br.com.jalvalor.icpm.mobile.view;

import br.com.jalvalor.icpm.mobile.listeners.Controller;

public class WaitingParameter extends ViewParameters {
	private int totalSteps;
	private int actualStep;
	
	public WaitingParameter(Controller controller) {
		super(controller);
		this.totalSteps = 1;
		this.actualStep = 0;
	}
	
	public WaitingParameter(Controller controller, int totalSteps) {
		super(controller);
		this.totalSteps = totalSteps;
		this.actualStep = 0;
	}
	
	public void setStep(int actualStep) {
		this.actualStep = actualStep;
	}
	
	public void nextStep() {
		setStep(this.actualStep + 1);
	}

	public int getActualStep() {
		return this.actualStep;
	}

	public int getTotalSteps() {
		return this.totalSteps;
	}
	
}
