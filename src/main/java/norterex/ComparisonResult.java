/*
 * Outcome of a specificity comparison; fromSign maps a difference's sign, and INCOMPARABLE carries
 * Integer.MAX_VALUE, which callers check before negating.
 */
package norterex;

public enum ComparisonResult {
	EQUAL(0), LESS(-1), GREATER(1), INCOMPARABLE(Integer.MAX_VALUE);

	private final int value;

	ComparisonResult(int value) {
		this.value = value;
	}

	public static ComparisonResult fromSign(int sign) {
		if (sign == 0) {
			return EQUAL;
		} else if (sign < 0) {
			return LESS;
		} else if (sign > 0) {
			return GREATER;
		} else {
			return INCOMPARABLE;
		}
	}

	public int getValue() {
		return value;
	}
}
