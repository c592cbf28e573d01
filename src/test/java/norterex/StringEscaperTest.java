package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StringEscaperTest {

	@Test
	void escapeWritesControlAndNonAsciiCharactersAsEscapesAndALeadingSpaceAlways() {
		assertEquals("a\\tb\\n\\r\\f\\\\c\\u00e9\\u0001", StringEscaper.escape("a\tb\n\r\f\\c\u00e9\u0001", false));
		assertEquals("\\ a b", StringEscaper.escape(" a b", false));
		assertEquals("\\ a\\ b", StringEscaper.escape(" a b", true));
	}

	@Test
	void unescapeReversesEscapeAndRejectsAMalformedUnicodeEscape() {
		String text = " a\tb\n\r\f\\c\u00e9\u20ac d";
		assertEquals(text, StringEscaper.unescape(StringEscaper.escape(text, true)));
		// an unknown escape stands for the character itself
		assertEquals("x=y", StringEscaper.unescape("\\x\\=y"));

		assertThrows(IllegalArgumentException.class, () -> StringEscaper.unescape("\\uzz12"));
		assertThrows(IllegalArgumentException.class, () -> StringEscaper.unescape("\\u12"));
	}
}
