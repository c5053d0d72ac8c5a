/*
 * Typesafe pair of forward and backward screen transitions; the private constructor makes the two
 * static instances the only ones, so they compare by reference.
 */
package br.com.jalvalor.icpm.mobile.view;

/**
 * Indicate the view which animation apply in a show
 */
public final class ViewAnimation {
	/**
	 * The ordinals are plain ints so callers can switch on them.
	 */
	public static final int FORWARD_ANIMATION_ORDINAL = 0;
	public static final int BACKWARD_ANIMATION_ORDINAL = 1;
	
	public static final ViewAnimation FORWARD_ANIMATION = new ViewAnimation(FORWARD_ANIMATION_ORDINAL);
	public static final ViewAnimation BACKWARD_ANIMATION = new ViewAnimation(BACKWARD_ANIMATION_ORDINAL);
	
	public final int ordinal;
	
	private ViewAnimation(int ordinal) {
		this.ordinal = ordinal;
	}
	
	@Override
	public String toString() {
		return "ViewAnimation [ordinal=" + ordinal + "]";
	}
}
