/*
 * Stateless numeric helpers for inclusive range tests, clamping, and the overlap between two
 * intervals.
 */
package norterex;

/**
 * Stateless utility methods
 */
public final class MathUtil {

  /**
   * Both bounds are inclusive; when leftBound is greater than rightBound, no value is in range.
   */
  public static boolean inRange(long leftBound, long value, long rightBound) {
    return leftBound<= value && value <= rightBound;
  }

  public static boolean inRange(double leftBound, double value, double rightBound) {
    return leftBound<= value && value <= rightBound;
  }

  /**
   * The lower bound is tested first, so when minValue is greater than maxValue the result depends
   * on value: clamp(5, 7, 3) gives 3 and clamp(5, 1, 3) gives 5.
   */
  public static int clamp(final int minValue, final int value, final int maxValue) {
    if (value < minValue) return minValue;
    if (value > maxValue) return maxValue;
    return value;
  }

  public static long clamp(final long minValue, final long value, final long maxValue) {
    if (value < minValue) return minValue;
    if (value > maxValue) return maxValue;
    return value;
  }

  public static float clamp(final float minValue, final float value, final float maxValue) {
    if (value < minValue) return minValue;
    if (value > maxValue) return maxValue;
    return value;
  }

  /**
   * A NaN value fails both comparisons and is returned unchanged.
   */
  public static double clamp(final double minValue, final double value, final double maxValue) {
    if (value < minValue) return minValue;
    if (value > maxValue) return maxValue;
    return value;
  }

  /**
   * Returns how much the two intervals overlap, counted as end minus start; [2,5] and [4,9] give
   * 1, and intervals that do not overlap, such as [0,2] and [5,8], give 0.
   */
  public static int overlapLength(final int start1, final int end1, final int start2, final int end2) {
    Assertions.check(end1 >= start1);
    Assertions.check(end2 >= start2);
    final int start = Math.max(start1, start2);
    final int end = Math.min(end1, end2);
    return Math.max(0, end-start);
  }
}
