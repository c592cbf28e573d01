/*
 * Unicode normalization helpers over java.text.Normalizer: one composes to NFC, and the other
 * decomposes to NFD while leaving characters in a set of ranges untouched. Both pass null through.
 */
package norterex;

import java.text.Normalizer;

import org.jetbrains.annotations.Nullable;

public class Normalization {
	public static String toNfc(@Nullable String nfd) {
		if (nfd == null) {
			return null;
		}

		return Normalizer.normalize(nfd, Normalizer.Form.NFC);
	}

	public static String decomposeExceptCjk(@Nullable String s) {
		if (s == null) {
			return null;
		}

		StringBuilder result = new StringBuilder();
		int nonCjkStart = 0;
		for (int i=0; i<s.length(); i++) {
			char ch = s.charAt(i);
			// Characters matched here are copied as they are. Each run of other characters between
			// them is normalized as a whole, so combining sequences within a run stay together.
			if (ch >= 0x2000 && ch <= 0x2FFF || ch >= 0xF900 && ch <= 0xFAFF || ch >= 0x2F800 && ch <= 0x2FAFF) {
				// character kept as is: normalize the preceding substring
				if (nonCjkStart < i) {
					String substring = s.substring(nonCjkStart, i);
					result.append(Normalizer.normalize(substring, Normalizer.Form.NFD));
				}
				result.append(ch);
				nonCjkStart = i+1;
			}
		}

		// Normalizes the run after the last kept character, or the whole string if no character
		// was kept.
		if (nonCjkStart < s.length()) {
			String substring = s.substring(nonCjkStart, s.length());
			result.append(Normalizer.normalize(substring, Normalizer.Form.NFD));
		}

		return result.toString();
	}
}
