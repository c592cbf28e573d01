package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class VersionNumbersTest {

	@Test
	void parseKeepsSeparatorsAsPartsAndRejectsAnyOtherCharacter() {
		assertEquals(List.of(1, ".", 10, ".", 2), VersionNumbers.parseVersion("1.10.2"));
		// a part that is not a plain number stays text
		assertEquals(List.of(1, ".", "2-3"), VersionNumbers.parseVersion("1.2-3"));
		assertNull(VersionNumbers.parseVersion("1.2a"));
		assertNull(VersionNumbers.parseVersion("v1.2"));
	}

	@Test
	void theHighestVersionComparesNumbersNumericallyAndPrefersTheLongerOfEqualPrefixes() {
		assertEquals("1.10", VersionNumbers.joinVersion(VersionNumbers.maxVersionWithin(List.of("1.9", "1.10", "1.2"), 2)));
		assertEquals("1.2.1", VersionNumbers.joinVersion(VersionNumbers.maxVersionWithin(List.of("1.2.1", "1.2"), 3)));
		assertEquals("1.2.1", VersionNumbers.joinVersion(VersionNumbers.maxVersionWithin(List.of("1.2", "1.2.1"), 3)));
	}

	@Test
	void namesWithMoreNumbersThanAllowedOrThatAreNoVersionAreSkipped() {
		assertEquals("1.2", VersionNumbers.joinVersion(VersionNumbers.maxVersionWithin(List.of("1.2", "1.2.1", "feature"), 2)));
		assertNull(VersionNumbers.maxVersionWithin(List.of("feature", "1.2.1"), 2));
		assertNull(VersionNumbers.maxVersionWithin(List.of(), 2));
	}
}
