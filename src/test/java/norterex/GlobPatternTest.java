package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GlobPatternTest {

	@Test
	void matchesLikeGitIgnoreAndNeverAfterADanglingEscape() {
		assertTrue(new GlobPattern("*.txt").matches("d/a.txt"));
		assertTrue(new GlobPattern("d/*.txt").matches("d/a.txt"));
		assertFalse(new GlobPattern("d/*.txt").matches("d/e/a.txt"));

		// a directory pattern matches what lies below the directory, not a path named like it
		GlobPattern dir = new GlobPattern("build/");
		assertFalse(dir.matches("build"));
		assertTrue(dir.matches("build/x"));

		// an odd count of trailing backslashes is invalid, an even count escapes a backslash
		GlobPattern dangling = new GlobPattern("foo\\");
		assertFalse(dangling.matches("foo\\"));
		assertFalse(dangling.matches("foo"));
		assertTrue(new GlobPattern("foo\\\\").matches("foo\\"));
	}
}
