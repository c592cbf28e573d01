/*
 * Immutable insets for four sides; the two-argument constructor uses horizontal for left and right
 * and vertical for top and bottom.
 */
package norterex;

public final class Padding {

	public static final Padding ZERO = new Padding(0, 0, 0, 0);

	public final int left;
	public final int top;
	public final int right;
	public final int bottom;

	public Padding(int horizontal, int vertical) {
		this(horizontal, vertical, horizontal, vertical);
	}

	public Padding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
