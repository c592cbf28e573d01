package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GlobMatcherTest {

	@Test
	void normalizeMovesQuestionMarksBeforeStarsAndKeepsOnlyALeadingDoubleStar() {
		assertEquals("a?*b", GlobMatcher.normalize("a*?b"));
		assertEquals("a*b", GlobMatcher.normalize("a***b"));
		assertEquals("**a", GlobMatcher.normalize("***a"));
		assertEquals(new GlobMatcher("a*b"), new GlobMatcher("a**b"));
	}

	@Test
	void aSingleStarStaysInItsSegmentUnlessAllowedAndADoubleStarAlwaysCrosses() {
		assertTrue(new GlobMatcher("*.txt").doesMatch("d/a.txt"));
		assertFalse(new GlobMatcher("*.txt", false).doesMatch("d/a.txt"));
		assertTrue(new GlobMatcher("*.txt", false).doesMatch("a.txt"));
		assertTrue(new GlobMatcher("**.txt", false).doesMatch("d/a.txt"));

		// '?' takes exactly one character, a slash only if stars may cross separators
		assertTrue(new GlobMatcher("a?c").doesMatch("abc"));
		assertFalse(new GlobMatcher("a?c").doesMatch("ac"));
		assertFalse(new GlobMatcher("a?c").doesMatch("abbc"));
		assertTrue(new GlobMatcher("a?c").doesMatch("a/c"));
		assertFalse(new GlobMatcher("a?c", false).doesMatch("a/c"));
	}

	@Test
	void literalsMatchWholeTextAndATrailingStarLiteralMayMatchItsLastOccurrence() {
		assertTrue(new GlobMatcher("abc").doesMatch("abc"));
		assertFalse(new GlobMatcher("abc").doesMatch("abcd"));
		assertFalse(new GlobMatcher("abc").doesMatch("xabc"));
		// the first "a" ends too early, the text still ends with the literal
		assertTrue(new GlobMatcher("*a").doesMatch("aXa"));
		assertFalse(new GlobMatcher("*a").doesMatch("aXb"));
		// so does a segment of a branch pattern
		assertTrue(PathUtils3.globMatches("*a", "aXa"));
		assertTrue(new GlobMatcher("").doesMatch(""));
		assertFalse(new GlobMatcher("").doesMatch("a"));
	}
}
