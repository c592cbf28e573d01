/*
 * Lower-cases strings through a table of single-character lower-case forms built once at class
 * load. If any character has no single-character form, the whole string falls back to
 * String.toLowerCase.
 */
package norterex;

/**
 * Cache of lower case representations of the first 65k characters.
 */
class LowerCaseCache {
	private final static Character[] lowerCache;

	static {
		lowerCache = new Character[1 << 16];

		for (char c = 0; c < (1 << 16) - 1; c++) {
			char[] s = new String(new char[] { c }).toLowerCase().toCharArray();
			// Null marks a character whose lower-case form is longer than one char, which forces
			// the fallback in toLower.
			lowerCache[c] = s.length == 1 ? s[0] : null;
		}
	}

	public static String toLower(String seq) {
		char[] chars = seq.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			Character lower = lowerCache[chars[i]];
			if (lower == null) {
				return seq.toLowerCase();
			}
			chars[i] = lower;
		}
		return new String(chars);
	}
}
