/*
 * Gives the KIND_ constants consecutive int numbers starting at 0, in declaration order, and
 * reports how many have been handed out through nextKind.
 */
package norterex;

public final class BranchIconKind {

	/**
	 * Each constant's initializer advances this once, so it reaches 17 when class initialization
	 * ends.
	 */
	private static int counter;

	// Number of kinds defined so far
	public static int  nextKind() {
		return counter;
	}

	/**
	 * KIND_A gets 0 and KIND_Q gets 16. Inserting or reordering a constant shifts every later
	 * value, which moves the tile that BranchIcon takes from its sheet.
	 */
	public static final int  KIND_A = counter++;
	public static final int  KIND_B = counter++;
	public static final int  KIND_C = counter++;
	public static final int  KIND_D = counter++;
	public static final int  KIND_E = counter++;
	public static final int  KIND_F = counter++;
	public static final int  KIND_G = counter++;
	public static final int  KIND_H = counter++;
	public static final int  KIND_I = counter++;
	public static final int  KIND_J = counter++;
	public static final int  KIND_K = counter++;

	public static final int  KIND_L = counter++;
	public static final int  KIND_M = counter++;
	public static final int  KIND_N = counter++;
	public static final int  KIND_O = counter++;

	public static final int  KIND_P = counter++;
	public static final int  KIND_Q = counter++;
}
