/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package br.com.jalvalor.icpm.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "br.com.jalvalor.icpm.android.permission.C2D_MESSAGE";
	}
}
