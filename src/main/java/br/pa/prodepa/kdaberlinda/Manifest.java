/*
 * Exposes the app's own C2D_MESSAGE permission name as a string constant.
 */
package br.pa.prodepa.kdaberlinda;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "br.pa.prodepa.kdaberlinda.permission.C2D_MESSAGE";
	}
}
