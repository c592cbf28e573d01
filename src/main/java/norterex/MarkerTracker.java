package norterex;

/**
 * Maintain Markers within a text.
 */
interface MarkerTracker
{
	/**
	 * Reset all markers after whole-text operations.
	 */
	void reset(String text);

	/**
	 * Shift markers because of a replace operation.
	 */
	void shift(int position, int oldLength, int newLength);
}
