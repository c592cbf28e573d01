package norterex;

import static norterex.RangeBound.EXCLUDING;
import static norterex.RangeBound.INCLUDING;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LongRangeTest {

	private static LongRange range(long start, RangeBound startType, long end, RangeBound endType) {
		return new LongRange(start, startType, end, endType, -1);
	}

	@Test
	void containsHonoursEachEndpointsBoundEvenWhenTheRangeIsReversed() {
		LongRange halfOpen = range(2, INCLUDING, 5, EXCLUDING);
		assertTrue(halfOpen.contains(2));
		assertFalse(halfOpen.contains(5));
		assertFalse(halfOpen.contains(1));
		assertFalse(range(2, EXCLUDING, 5, INCLUDING).contains(2));
		assertTrue(range(2, EXCLUDING, 5, INCLUDING).contains(5));

		// reversed: the bound types stay with their own endpoint
		LongRange reversed = range(5, INCLUDING, 2, EXCLUDING);
		assertTrue(reversed.isReversed());
		assertTrue(reversed.contains(5));
		assertTrue(reversed.contains(3));
		assertFalse(reversed.contains(2));
	}

	@Test
	void aNegativeEndLeavesTheRangeOpenUpwards() {
		LongRange open = range(3, INCLUDING, -1, INCLUDING);
		assertFalse(open.isReversed());
		assertTrue(open.contains(1_000_000_000L));
		assertFalse(open.contains(2));
	}

	@Test
	void rangesOverlapWhenEitherHoldsAnEndOfTheOther() {
		assertTrue(range(1, INCLUDING, 10, INCLUDING).overlaps(range(4, INCLUDING, 5, INCLUDING)));
		assertTrue(range(4, INCLUDING, 5, INCLUDING).overlaps(range(1, INCLUDING, 10, INCLUDING)));
		assertTrue(range(1, INCLUDING, 3, INCLUDING).overlaps(range(3, INCLUDING, 5, INCLUDING)));
		assertFalse(range(1, INCLUDING, 3, EXCLUDING).overlaps(range(3, EXCLUDING, 5, INCLUDING)));
		assertFalse(range(1, INCLUDING, 3, INCLUDING).overlaps(range(3, EXCLUDING, 5, INCLUDING)));
		assertFalse(range(1, INCLUDING, 3, INCLUDING).overlaps(range(4, INCLUDING, 5, INCLUDING)));
		assertFalse(range(1, INCLUDING, 3, INCLUDING).overlaps(null));
	}
}
