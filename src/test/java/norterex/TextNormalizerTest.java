package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TextNormalizerTest {

	@Test
	void theFlagsCollapseTrimAndLowerCaseWhitespaceButNotLineFeeds() {
		String text = "  A \t b\n  ";
		// first flag: runs of whitespace become one space; with the second, leading and trailing runs go
		assertEquals("A b\n", new TextNormalizer(true, true, false).normalize(text));
		assertEquals(" A b\n ", new TextNormalizer(true, false, false).normalize(text));
		// second flag alone: only the ends are trimmed, a line feed counts as text
		assertEquals("A \t b\n", new TextNormalizer(false, true, false).normalize(text));
		assertEquals("   ", new TextNormalizer(false, true, false).normalize("   "));
		// third flag: lower case, after the rest
		assertEquals("  a \t b\n  ", new TextNormalizer(false, false, true).normalize(text));
		assertEquals(text, new TextNormalizer(false, false, false).normalize(text));

		TextNormalizer all = new TextNormalizer(true, true, true);
		assertTrue(all.equalsNormalized("Foo  Bar ", " foo\tbar"));
		assertFalse(all.equalsNormalized("foo bar", "foobar"));
	}
}
