package norterex;

/**
 * Bit operations on small flag sets, where each flag is given by its mask.
 */
public final class MathUtils {

	private MathUtils() {
	}

	/**
	 * Whether every bit of the mask is set in the flags.
	 */
	public static boolean isBitSet(byte flags, byte mask) {
		return (flags & mask) == mask;
	}

	/**
	 * The flags with the bits of the mask set or cleared.
	 */
	public static byte setBit(byte flags, byte mask, boolean value) {
		return (byte) (value ? flags | mask : flags & ~mask);
	}
}
