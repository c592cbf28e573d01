package norterex;

/**
 * Keeps the scroll positions of the panes of a diff panel in step.
 */
public class ScrollSynchronizer {

	/**
	 * Maps a value from the range fromMin..fromMax linearly onto toMin..toMax; an empty source
	 * range maps everything onto toMin.
	 */
	public static int interpolate(int value, int fromMin, int fromMax, int toMin, int toMax) {
		if (fromMax == fromMin) {
			return toMin;
		}
		return toMin + (int) ((long) (value - fromMin) * (toMax - toMin) / (fromMax - fromMin));
	}
}
