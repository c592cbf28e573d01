package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PathPatternTest {

	@Test
	void compileChoosesLiteralNameOnlyOrGlob() {
		// a slash and no unescaped wildcard: exact match of the unescaped path, leading slash dropped
		PathPattern literal = PathPattern.compile("/a\\*b/c");
		assertInstanceOf(LiteralPathPattern.class, literal);
		assertTrue(literal.matchesAll());
		assertTrue(literal.matches("a*b/c"));
		assertFalse(literal.matches("axb/c"));
		assertInstanceOf(LiteralPathPattern.class, PathPattern.compile("/foo"));

		// no slash, or an unescaped wildcard: a glob
		assertInstanceOf(GlobPattern.class, PathPattern.compile("foo"));
		assertInstanceOf(GlobPattern.class, PathPattern.compile("a/*.txt"));

		PathPattern star = PathPattern.compile("*");
		assertInstanceOf(NameOnlyPattern.class, star);
		assertTrue(star.matches("x.txt"));
		assertFalse(star.matches("d/x.txt"));

		// a literal path ending in a lone backslash matches nothing
		PathPattern broken = PathPattern.compile("a/b\\");
		assertFalse(broken.matches("a/b"));
		assertFalse(broken.matches("a/b\\"));
	}

	@Test
	void backslashEscapesTheNextCharacter() throws Exception {
		assertEquals("a*b", PathPattern.unescape("a\\*b"));
		assertEquals("a\\b", PathPattern.unescape("a\\\\b"));
		assertThrows(CommitParseException.class, () -> PathPattern.unescape("ab\\"));

		assertTrue(PathPattern.isLiteral("a\\*b"));
		assertFalse(PathPattern.isLiteral("a*b"));
		assertFalse(PathPattern.isLiteral("a[b"));
		assertFalse(PathPattern.isLiteral("*"));
		// only the preceding character is looked at
		assertTrue(PathPattern.isLiteral("\\\\*"));
	}
}
