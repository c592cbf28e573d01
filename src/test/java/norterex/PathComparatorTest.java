package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PathComparatorTest {

	private static List<UnixPath> paths(String... texts) {
		return Arrays.stream(texts).map(UnixPath::fromString).toList();
	}

	@Test
	void parentFirstPutsADirectoryAndItsChildrenBeforeSiblingsThatShareItsPrefix() {
		List<UnixPath> input = paths("/a-b", "/a/b", "/b", "/a", "/a/b/c");
		assertEquals(paths("/a", "/a/b", "/a/b/c", "/a-b", "/b"), PathComparator.sortParentFirst(input));
		// plain name order puts '-' before '/'
		assertEquals(paths("/a", "/a-b", "/a/b", "/a/b/c", "/b"), PathComparator.sortByName(input));
	}
}
