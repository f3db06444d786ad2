/*
 * Declares the C2D_MESSAGE permission name as a string constant.
 */
package se.galvolin.potionpop;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "se.galvolin.potionpop.permission.C2D_MESSAGE";
	}
	
}
