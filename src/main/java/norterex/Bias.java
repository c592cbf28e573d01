package norterex;

/**
 * The bias of markers.
 * <p>
 * The bias decides where markers within a replaced
 * range end up.
 * </p>
 */
public enum Bias
{
	/**
	 * Markers within a replaced range move to its start.
	 */
	LEFT,
	/**
	 * Markers within a replaced range move to the
	 * end of the new text.
	 */
	RIGHT,
}
