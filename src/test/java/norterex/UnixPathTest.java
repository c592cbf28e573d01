package norterex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UnixPathTest {

	private static UnixPath path(String text) {
		return UnixPath.fromString(text);
	}

	@Test
	void isValidRejectsEmptyElementsControlCharactersSpacesAtElementEdgesAndDotElements() {
		assertTrue(UnixPath.isValid("/a b/c"));
		assertTrue(UnixPath.isValid("a/b"));
		assertTrue(UnixPath.isValid("/.a/..b"));
		assertFalse(UnixPath.isValid(""));
		assertFalse(UnixPath.isValid(null));
		assertFalse(UnixPath.isValid("a//b"));
		assertFalse(UnixPath.isValid("/a\tb"));
		assertFalse(UnixPath.isValid("/a /b"));
		assertFalse(UnixPath.isValid("/a/ b"));
		assertFalse(UnixPath.isValid("/a/b "));
		assertFalse(UnixPath.isValid("./a"));
		assertFalse(UnixPath.isValid("/a/./b"));
		assertFalse(UnixPath.isValid("a/.."));
	}

	@Test
	void fromStringIgnoresOuterSlashesAndParentAndSegmentsSplitAtSlashes() {
		assertEquals("/a/b", path("a/b/").getPath());
		assertEquals(path("/a/b"), path("a/b"));
		assertSame(UnixPath.ROOT, path("/"));
		assertSame(UnixPath.ROOT, path("."));

		assertEquals(path("/a"), path("/a/b").getParent());
		assertSame(UnixPath.ROOT, path("/a").getParent());
		assertNull(UnixPath.ROOT.getParent());

		assertArrayEquals(new String[] {"a", "bc", "d"}, path("/a/bc/d").getSegments());
		assertArrayEquals(new String[0], UnixPath.ROOT.getSegments());
		assertEquals(path("/a"), path("/a/b").firstComponent());
	}

	@Test
	void ancestryAndRelativePathsMatchWholeElementsOnly() {
		assertTrue(path("/a").isAncestorOf(path("/a/b")));
		assertTrue(UnixPath.ROOT.isAncestorOf(path("/a")));
		assertFalse(path("/a").isAncestorOf(path("/ab")));
		assertFalse(path("/a").isAncestorOf(path("/a")));
		assertTrue(path("/a").isSameOrAncestorOf(path("/a")));

		assertEquals(path("/b/c"), path("/a/b/c").relativeTo(path("/a")));
		assertNull(path("/ab").relativeTo(path("/a")));
		assertSame(UnixPath.ROOT, path("/a").relativeTo(path("/a")));
		assertEquals(path("/a"), path("/a").relativeTo(UnixPath.ROOT));
	}
}
