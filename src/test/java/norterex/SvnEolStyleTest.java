package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SvnEolStyleTest {

	@Test
	void onlyExactValuesAreValidAndAmbiguousOnesResolvePerPlatform() {
		assertEquals(SvnEolStyle.NATIVE, SvnEolStyle.fromAttribute("native"));
		assertEquals(SvnEolStyle.UNSET, SvnEolStyle.fromAttribute("lf"));
		assertTrue(SvnEolStyle.isValidAttribute(null));
		assertTrue(SvnEolStyle.isValidAttribute("CRLF"));
		assertFalse(SvnEolStyle.isValidAttribute("lf"));

		assertEquals(SvnEolStyle.UNSET, SvnEolStyle.LF_OR_UNSET.resolve(true));
		assertEquals(SvnEolStyle.LF, SvnEolStyle.LF_OR_UNSET.resolve(false));
		assertEquals(SvnEolStyle.NATIVE, SvnEolStyle.NATIVE_OR_UNSET.resolve(false));
		assertEquals(SvnEolStyle.CRLF, SvnEolStyle.CRLF.resolve(true));
	}
}
