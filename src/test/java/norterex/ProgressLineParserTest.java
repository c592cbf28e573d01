package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProgressLineParserTest {

	@Test
	void readsThePercentOfLinesWithItsPrefixAndCapsItAtAHundred() {
		ProgressLineParser parser = new ProgressLineParser("Receiving objects:");
		assertFalse(parser.parseLine("Resolving deltas:  50% (1/2)"));
		assertEquals(0, parser.getPercent());

		assertTrue(parser.parseLine("Receiving objects:  42% (5/12)"));
		assertEquals(42, parser.getPercent());

		// a matching line without a percent is handled and keeps the last value
		assertTrue(parser.parseLine("Receiving objects: done."));
		assertTrue(parser.parseLine("Receiving objects: 7 (7/12)"));
		assertEquals(42, parser.getPercent());

		assertTrue(parser.parseLine("Receiving objects: 150%"));
		assertEquals(100, parser.getPercent());

		assertTrue(parser.parseLine("Receiving objects: %"));
		assertEquals(0, parser.getPercent());
	}
}
