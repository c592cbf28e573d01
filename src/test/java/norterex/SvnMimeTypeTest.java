package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SvnMimeTypeTest {

	@Test
	void nonTextTypesAreBinaryAndAmbiguousOnesResolvePerPlatform() {
		assertEquals(SvnMimeType.TEXT, SvnMimeType.fromMimeType("text/xml"));
		assertEquals(SvnMimeType.BINARY, SvnMimeType.fromMimeType("image/png"));
		assertEquals(SvnMimeType.UNSET, SvnMimeType.fromMimeType(null));
		// other text types map to text/plain, so they are not stored values
		assertFalse(SvnMimeType.isValidMimeType("text/xml"));
		assertTrue(SvnMimeType.isValidMimeType("application/octet-stream"));

		assertEquals(SvnMimeType.BINARY, SvnMimeType.UNSET_OR_BINARY.resolve(true));
		assertEquals(SvnMimeType.UNSET, SvnMimeType.UNSET_OR_BINARY.resolve(false));
		assertEquals(SvnMimeType.TEXT, SvnMimeType.TEXT_OR_BINARY.resolve(false));
		assertEquals(SvnMimeType.TEXT, SvnMimeType.TEXT.resolve(true));
	}
}
