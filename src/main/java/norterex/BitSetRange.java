/*
 * Measures two windows over a pair of bit sets, all in the constructor: one window of set bits in
 * setBits from start, then one in otherBits placed around the average mapped weight of those set
 * bits. The getters only read these fixed counts.
 */
package norterex;

import java.util.BitSet;

class BitSetRange {
	private final int limit;
	private final int secondLimit;
	private final int windowSize;
	private final BitSet setBits;
	private final BitSet otherBits;
	private final IndexMapping weights;

	private int start;
	private int scanned;
	private int setCount;
	private int windowStart;
	private int windowCount;
	private int secondSetCount;

	public BitSetRange(int start, int limit, int secondLimit, int windowSize, BitSet setBits, BitSet otherBits, IndexMapping weights) {
		this.limit = limit;
		this.secondLimit = secondLimit;
		this.windowSize = windowSize;
		this.setBits = setBits;
		this.otherBits = otherBits;
		this.weights = weights;

		this.start = start;
		int weightTotal = 0;
		int count = 0;
		// Scans at most windowSize indices and stops at limit, so scanned can be less than
		// windowSize near the end.
		for (int index = start; index < Math.min(start + windowSize, limit); index++) {
			setCount += setBits.get(index) ? 1 : 0;
			if (setBits.get(index)) {
				weightTotal += weights.getMapped(index);
				count++;
			}
			scanned++;
		}
		// With no set bits the divisor is 1, so average is 0 and windowStart becomes the larger of
		// weights.getMapped(start) and -windowSize/2.
		int average = weightTotal / (count > 0 ? count : 1);
		// Centres the second window on the average, but never before the mapped start. Example:
		// set bits mapped to 10 and 14 give average 12. With windowSize 4 that is 12-2=10, and a
		// mapped start of 8 gives windowStart 10.
		windowStart = Math.max(weights.getMapped(start), average - windowSize / 2);
		int min = Math.min(this.windowStart + windowSize, secondLimit);
		// windowCount counts visited indices, so it is zero when windowStart is at or past
		// secondLimit.
		for (int index = this.windowStart; index < min; index++) {
			secondSetCount += otherBits.get(index) ? 1 : 0;
			windowCount++;
		}
	}

	public int getScanned() {
		return scanned;
	}

	public int getSetCount() {
		return setCount;
	}

	public int getWindowCount() {
		return windowCount;
	}

	public int getSecondSetCount() {
		return secondSetCount;
	}

	public int getStart() {
		return start;
	}

	public int getWindowStart() {
		return windowStart;
	}
}
