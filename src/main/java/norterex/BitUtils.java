/*
 * Small stateless helpers for rounding, sign, squaring, three-way min and max, and testing or
 * changing bit flags in an int or byte.
 */
package norterex;

/**
 *
 * Some utility methods which plays with different bits and bytes
 */
public class BitUtils {

  /**
   * Math.round adds one half and takes the floor, so 2.5 gives 3 and -2.5 gives -2.
   */
  public static int roundToInt(final double value) {
    return (int) (Math.round(value));
  }

  public static int signum(final double value) {
    if (value < 0) return -1;
    if (value > 0) return 1;
    return 0;
  }

  public static int square(final int value) {
    return value * value; 
  }

  public static int squaredDistance(final int x1, final int y1, final int x2, final int y2) {
    return square(x2 - x1) + square(y2 - y1);
  }

  public static int maxOf(final int i1, final int i2, final int i3) {
    return Math.max(i1, Math.max(i2, i3));
  }

  public static int minOf(final int i1, final int i2, final int i3) {
    return Math.min(i1, Math.min(i2, i3));
  }

  /**
   * True only when every bit of flags is set in value, so a flags of 0 always matches.
   */
  public static boolean hasFlags(final int value, final int flags) {
    return (value & flags) == flags;
  }

  /**
   * Sets the bits of flag when value is true and clears them otherwise; for example flags 0b0101
   * with flag 0b0010 gives 0b0111 when setting, and 0b0101 gives 0b0101 when clearing.
   */
  public static byte setFlag(final byte flags, final byte flag, final boolean value) {
    Assertions.check(flag != 0);
    final byte newFlags = value ? (byte) (flags | flag) : (byte) (flags & (~flag));
    return newFlags;
  }
}
