/*
 * Static string helpers for padding, trimming, splitting, replacing, hex and percent encoding, and
 * list formatting; they keep no mutable state, only two constants and a logger. Wrapper methods
 * delegate to a core routine. concatParts feeds appendParts, the String padding methods fill a
 * sized StringBuffer through padAt, and stripChars narrows to trimChars, which tests characters
 * with containsChar. Hex output always flows from toHexString or appendHex into appendHexDigits,
 * which appendHexBytes and percentEncodeBytes reuse. The splitting helpers keep empty segments, so
 * joining the pieces back can restore the input.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextUtils {

	/**
	 * Joins prefix and suffix through appendParts in a new buffer, e.g. ("a", "-", "b") gives
	 * "a-b" and ("a", "-", "") gives "a".
	 */
	public static @NotNull String concatParts(@Nullable String prefix, @Nullable String delimiter, @Nullable String suffix) {
		return appendParts(null, prefix, delimiter, suffix).toString();
	}
	/**
	 * Empty prefix or suffix counts as absent, so the delimiter is written only when both are
	 * present; a null buffer makes a new one, otherwise the caller's buffer is appended to and
	 * returned.
	 */
	public static @NotNull StringBuffer appendParts(@Nullable StringBuffer buffer, @Nullable String prefix, @Nullable String delimiter, @Nullable String suffix) {
		if (buffer == null) {
			buffer = new StringBuffer();
		}
		if (prefix!=null && prefix.length()==0) {
			prefix = null;
		}
		if (suffix!=null && suffix.length()==0) {
			suffix = null;
		}
		if (prefix != null) {
			buffer.append(prefix);
			if (suffix!=null && delimiter!=null) {
				buffer.append(delimiter);
			}
		}
		if (suffix != null) {
			buffer.append(suffix);
		}
		return buffer;
	}

	/**
	 * A longer input is not truncated; padAt leaves it as it is, and the method returns an equal
	 * string.
	 */
	public static @NotNull String padEnd(@NotNull String in, final int toLength, char padWith) {
		if (in.length() == toLength) {
			return in;
		}
		final StringBuffer buffer = new StringBuffer(toLength);
		buffer.append(in);
		padEnd(buffer, toLength, padWith);
		return buffer.toString();
	}

	public static @NotNull String padAt(@NotNull String in, final int toLength, int position, char padWith) {
		if (in.length() == toLength) {
			return in;
		}
		final StringBuffer buffer = new StringBuffer(toLength);
		buffer.append(in);
		padAt(buffer, toLength, position, padWith);
		return buffer.toString();
	}

	public static @NotNull StringBuffer padEnd(@NotNull StringBuffer buffer, final int toLength, char padWith) {
		return padAt(buffer, toLength, -1, padWith);
	}

	/**
	 * A position outside the buffer appends at the end; otherwise each insert at the same index
	 * pushes earlier padding right, so "123" padded to 5 at position 0 with '0' gives "00123".
	 * Nothing happens when the buffer already reaches toLength.
	 */
	public static @NotNull StringBuffer padAt(@NotNull StringBuffer buffer, final int toLength, int position, char padWith) {
		buffer.ensureCapacity(toLength);
		if (position<0 || position>=buffer.length()) {
			while (buffer.length() < toLength) {
				buffer.append(padWith);
			}
		}
		else {
			while (buffer.length() < toLength) {
				buffer.insert(position, padWith);
			}
		}
		return buffer;
	}

	public static @Nullable String stripChars(@Nullable String in, @Nullable String toStrip, boolean leading, boolean trailing) {
		if (in == null || toStrip == null) {
			return in;
		}
		// An empty set turns off that side, because trimChars skips its loop for an empty string.
		return trimChars(in, leading ? toStrip : "", trailing ? toStrip : "");
	}
	/**
	 * Both ends narrow independently, and end may stop at start-1 to yield "". For example
	 * ("xxabxx", "x", "x") gives start 2 and end 3, so "ab"; with "xxxx" start reaches 4 and the
	 * trailing loop never runs.
	 */
	public static @NotNull String trimChars(@NotNull String s, @NotNull String leading, @NotNull String trailing) {
		final int n = s.length();
		int start = 0;
		int end = n-1;
		if (leading.length() > 0) {
			while (start < n && containsChar(leading, s.charAt(start))) {
				++start;
			}
		}
		if (trailing.length() > 0) {
			while (end>=start && containsChar(trailing, s.charAt(end))) {
				--end;
			}
		}
		return s.substring(start, end + 1);
	}

	/**
	 * Returns the first index whose char appears anywhere in toFind, so an empty toFind always
	 * gives -1.
	 */
	public static int indexOfAnyChar(@NotNull String src, @NotNull String toFind) {
		int n=src.length();
		for (int i=0; i<n; i++) {
			char c = src.charAt(i);
			if (containsChar(toFind, c)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Essentially similar to {@link String#substring(int, int)}, but not throwing exceptions
	 * on invalid indexes.
	 * @return A substring from <code>beginIndex</code> up to <code>endIndex-1</code>, where positions
	 * out of bounds are filled with spaces.
	 * @throws java.lang.IllegalArgumentException if <code>endIndex</code> &lt; <code>beginIndex</code>
	 */
	public static @NotNull String safeSubstring(@NotNull String in, int beginIndex, int endIndex) {
		// Positions outside the string become spaces, e.g. ("abc", -1, 2) gives " ab" and ("abc",
		// 1, 5) gives "bc  ". The slow path also runs when endIndex equals the length, where it
		// copies every char.
		if (endIndex<beginIndex) {
			throw new IllegalArgumentException("endIndex < startIndex ("+endIndex+"<"+beginIndex+")");
		}
		if (beginIndex == endIndex) {
			return "";
		}
		if (beginIndex<0 || beginIndex>=in.length() || endIndex>=in.length()) {
			int n=endIndex-beginIndex;
			char[] chars = new char[n];
			for (int i=0; i<n; i++,beginIndex++) {
				if (beginIndex<0) {
					chars[i] = ' ';
				}
				else if (beginIndex>=in.length()) {
					chars[i] = ' ';
				}
				else {
					chars[i] = in.charAt(beginIndex);
				}
			}
			return new String(chars);
		}
		else {
			return in.substring(beginIndex, endIndex);
		}
	}

	public static @NotNull String nullToEmpty(@Nullable String in) {
		String out;
		if (in == null) {
			out = "";
		}
		else {
			out = in;
		}
		return out;
	}
	public static @Nullable String emptyToNull(@Nullable String in) {
		return isNullOrEmpty(in) ? null : in;
	}
	/**
	 * String.trim drops every leading and trailing char at or below a space, so a string of only
	 * such chars yields null.
	 */
	public static @Nullable String trimToNull(@Nullable String str) {
		if (str == null) {
			return null;
		}
		else {
			str = nullToEmpty(str.trim());
			if (str.length() == 0) {
				return null;
			}
		}
		return str;
	}
	public static @NotNull String trimToEmpty(@Nullable String str) {
		if (str == null) {
			return "";
		}
		else {
			str = nullToEmpty(str.trim());
			if (str.length() == 0) {
				return "";
			}
		}
		return str;
	}
	public static boolean isNullOrEmpty(@Nullable String str) {
		return (str == null || str.length() == 0);
	}
	public static boolean isNullOrBlank(@Nullable String str) {
		return trimToNull(str)==null;
	}

	/**
	 * The StringTokenizer is created once per call, and every iterator the returned Iterable makes
	 * is built over that same tokenizer.
	 */
	public static @NotNull Iterable tokenize(final @NotNull String src, final @NotNull String delimiters) {
		final StringTokenizer st = new StringTokenizer(src, delimiters);
		return () -> new TokenIterator(st);
	}

	/**
	 * Delimiters come back as one-char tokens because the tokenizer runs with returnDelims true.
	 * Without keeping, ",a,,b," gives "", "a", "", "b", ""; the empty entries come from the
	 * leading, doubled and trailing delimiters. With keeping, "a,,b" gives "a", ",", ",", "b",
	 * with no empty entry between the adjacent delimiters.
	 */
	public static @NotNull List<String> splitWithDelimiters(@NotNull String src, @NotNull String delimiters, boolean keepDelimiters) {
		List<String> tokens = new ArrayList<>();
		StringTokenizer st = new StringTokenizer(src, delimiters, true);
		boolean first = true;
		boolean wasDel = false;
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			if (tok.length() == 1 && containsChar(delimiters, tok.charAt(0))) {
				if (first) {
					tokens.add("");
				}
				if (keepDelimiters) {
					tokens.add(tok);
				}
				else if (wasDel) {
					tokens.add("");
				}
				wasDel = true;
			}
			else {
				tokens.add(tok);
				wasDel = false;
			}
			first = false;
		}
		if (wasDel) {
			tokens.add("");
		}
		return tokens;
	}

	public static @Nullable String internOrNull(@Nullable String in) {
		return (in == null) ? null : in.intern();
	}

	public static @NotNull String truncate(@NotNull String in, int maxChars) {
		// A string of exactly maxChars also ends up unchanged, since substring(0, maxChars) then
		// covers the whole of it.
		if (in.length() < maxChars) {
			return in;
		}
		return in.substring(0, maxChars);
	}

	public static @NotNull String truncateWithSuffix(@NotNull String in, int maxChars, @NotNull String ellipsis) {
		if (in.length() < maxChars) {
			return in;
		}
		// The ellipsis takes its space from the kept text, so ("abcdefg", 5, "...") keeps 2 chars
		// and gives "ab...".
		int end = Math.max(0, maxChars - ellipsis.length());
		return in.substring(0, end) + ellipsis;
	}

	/**
	 * Only a buffer already at or past maxLength is changed; with length 20, maxLength 10 and tail
	 * "...", 7 chars are kept and the result is 10 long.
	 */
	public static void overwriteTail(@NotNull StringBuilder buffer, int maxLength, @NotNull String tailData) {
		Assertions.check(maxLength > tailData.length());
		if (buffer.length()<maxLength) {
			return;
		}
		buffer.setLength(maxLength-tailData.length());
		buffer.append(tailData);
	}


	public static void replaceChar(@NotNull StringBuilder sB, char toReplace, char replaceWith) {
		for (int i=0; i<sB.length(); i++) {
			if (sB.charAt(i) == toReplace) {
				sB.setCharAt(i, replaceWith);
			}
		}
	}

	/**
	 * Matches are taken left to right without overlap, so "aaa" with search "aa" replaced by "b"
	 * gives "ba"; equal search and replace return the input itself.
	 */
	public static @NotNull String replaceAll(@NotNull String s, @NotNull String search, @NotNull String replace) {
		if (Objects.equals(search, replace)) {
			return s;
		}
		StringBuilder sB = new StringBuilder(s.length()*5/4);
		int i0 = 0;
		while (true) {
			int found = s.indexOf(search, i0);
			if (found < 0) {
				break;
			}
			sB.append(s, i0, found);
			sB.append(replace);
			i0 = found+search.length();
		}
		sB.append(s, i0, s.length());
		return sB.toString();
	}

	/**
	 * Repeats replaceAll until a pass changes nothing, so four spaces between words with search "
	 * " and replace " " shrink to two, then one.
	 */
	public static @NotNull String replaceRepeatedly(@NotNull String s, @NotNull String search, @NotNull String replace) {
		for (;;) {
			String next = replaceAll(s, search, replace);
			if (Objects.equals(s, next)) {
				return s;
			}
			s = next;
		}
	}

	/**
	 * An empty string gives false, as it also does in consistsOfChars.
	 */
	public static boolean isAllChar(@NotNull String s, char c) {
		if (s.length() == 0) {
			return false;
		}
		for (int i=s.length(); i-->0;) {
			if (s.charAt(i) != c) {
				return false;
			}
		}
		return true;
	}

	public static boolean consistsOfChars(@NotNull String s, String chars) {
		if (s.length() == 0) {
			return false;
		}
		for (int i=s.length(); i-->0;) {
			if (chars.indexOf(s.charAt(i)) < 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean containsChar(@NotNull String s, char c) {
		return s.indexOf(c) >= 0;
	}
	public static boolean containsChar(@NotNull StringBuilder s, char c) {
		for (int i=s.length(); i-->0;) {
			if (s.charAt(i) == c) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsSubstring(@NotNull String s, @NotNull String sub) {
		return s.indexOf(sub) >= 0;
	}


	public static @NotNull String toHexString(long l, int numChars) {
		StringBuilder sB = new StringBuilder(numChars);
		appendHex(l, numChars, sB);
		return sB.toString();
	}

	/**
	 * @param l Value to convert to hex
	 * @param numDigits Number of hex digits to append. Higher digits are dropped.
	 * @param outB Where to append hex digits
	 */
	public static void appendHex(long l, int numDigits, @NotNull StringBuilder outB) {
		appendHexDigits(l, numDigits, true, outB);
	}

	private static final String lowerHexDigits = "0123456789ABCDEF".toLowerCase();

	/**
	 * Each digit is inserted at the starting offset, so the lowest nibble ends up last: 0x1A3 with
	 * 4 digits gives "01A3". Higher nibbles past numDigits are dropped, and the arithmetic shift
	 * fills negative values with F digits.
	 */
	public static void appendHexDigits(long l, int numDigits, boolean uppercase, @NotNull StringBuilder outB) {
		String hexDigits = uppercase ? "0123456789ABCDEF" : lowerHexDigits;
		int p0 = outB.length();
		for (int i=0; i<numDigits; i++) {
			int digitValue = (int)(l & 0xf);
			l >>= 4;
			outB.insert(p0, hexDigits.charAt(digitValue));
		}
	}


	/**
	 * Each byte read (0 to 255) becomes two uppercase hex digits, with a single space between
	 * bytes, e.g. "0A FF".
	 */
	public static StringBuilder appendHexBytes(InputStream input, StringBuilder sB) throws IOException {
		int value = input.read();
		boolean followsPrev = false;
		while (value != -1) {
			if (followsPrev) {
				sB.append(" ");
			}
			appendHex(value, 2, sB);
			value = input.read();
			followsPrev = true;
		}
		return sB;
	}

	public static StringBuilder appendHexBytes(byte[] data, StringBuilder sB) {
		try {
			return appendHexBytes(new ByteArrayInputStream(data), sB);
		}
		catch (IOException e) {
			// This catch is needed only because the stream overload declares IOException.
			throw new RegistrationException(e);
		}
	}


	public static int countChar(@NotNull CharSequence src, char toCount) {
		int c = 0;
		for (int i=src.length(); i-->0;) {
			if (src.charAt(i) == toCount) {
				++c;
			}
		}
		return c;
	}

	public static @Nullable String toLowerCaseOrNull(@Nullable String s) {
		return (s == null) ? null : s.toLowerCase();
	}

	/**
	 * Each item is cast to String, so any other element type raises ClassCastException.
	 */
	public static void appendListEnglish(@NotNull Collection items, @NotNull StringBuilder sB) {
		appendListWith(items, sB, item -> (String) item);
	}

	/**
	 * Items are joined as "a, b and c"; two items give "a and b", and one gives just the item.
	 */
	public static void appendListWith(@NotNull Collection items, @NotNull StringBuilder sB, @NotNull Stringifier converter) {
		int numPosts = items.size();
		int last = numPosts-1;
		int index = 0;
		for (Object item : items) {
			if (index>0) {
				if (index == last) {
					sB.append(" and ");
				}
				else {
					sB.append(", ");
				}
			}
			sB.append(converter.toString(item));
			++index;
		}
	}

	public static @NotNull String percentEncode(@NotNull String in) {
		byte[] utf8;
		try {
			utf8 = in.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new RegistrationException(e);
		}
		return percentEncodeBytes(utf8);
	}

	/**
	 * Negative bytes still encode correctly because appendHex keeps only the low two nibbles: 0xC3
	 * becomes "%C3", so "é" in UTF-8 gives "%C3%A9" and a space gives "%20".
	 */
	public static @NotNull String percentEncodeBytes(byte[] utf8) {
		StringBuilder out = new StringBuilder(utf8.length*3);
		for (byte b0 : utf8) {
			if (isSafeUrlByte(b0)) {
				out.append((char)b0);
			}
			else {
				out.append('%');
				appendHex(b0, 2, out);
			}
		}
		return out.toString();
	}

	/**
	 * Bytes left unescaped: ASCII letters, digits and the characters !$&amp;'()*+,-./:=@_~
	 */
	private static boolean isSafeUrlByte(byte b) {
		// The range '&' to ':' covers & ' ( ) * + , - . / the digits and ':', and '@' to 'Z'
		// covers '@' plus the uppercase letters. Space and control bytes fail the first test.
		if (b>32 && b<127) {
			if ((b >= '&') && (b <= ':')) {
				return true;
			}
			if (b == '!') return true;
			if (b == '$') return true;
			if (b == '=') return true;
			if (b == '_') return true;
			if (b == '~') return true;
			if ((b >= '@') && (b <= 'Z')) {
				return true;
			}
			if ((b >= 'a') && (b <= 'z')) {
				return true;
			}
		}
		return false;
	}

	public static @NotNull String repeat(@NotNull String s, int repeats) {
		Assertions.check(repeats>=0, "Negative repeats argument: "+repeats);
		if (repeats == 0) {
			return "";
		}
		// Returns the very same instance for one repeat.
		if (repeats == 1) {
			return s;
		}
		StringBuilder sB = new StringBuilder();
		for (int i=0; i<repeats; i++) {
			sB.append(s);
		}
		return sB.toString();
	}

	/**
	 * Segments alternate with their line endings when keepDelimiters is set, and the text after
	 * the last ending is always added, so "a\n" gives "a", "\n", "". A lone \r waits for the next
	 * char: "a\r\nb" gives "a", "\r\n", "b", while "a\r\rb" gives "a", "\r", "", "\r", "b".
	 * Without keepDelimiters these give "a", "b" and "a", "", "b".
	 */
	public static List splitLines(String in, boolean keepDelimiters) {
		List lines = new ArrayList();
		int lastLineStart = 0;
		boolean prevWasCr = false;
		for (int i=0; i<in.length(); i++) {
			char c = in.charAt(i);
			if (c == '\r') {
				if (prevWasCr) {
					if (keepDelimiters) {
						lines.add("\r");
					}
					lines.add("");
					// leave 2nd \r pending
					lastLineStart = i+1;
				}
				else {
					lines.add(in.substring(lastLineStart, i)); // ends with \r
					lastLineStart = i + 1;
					prevWasCr = true;
				}
			}
			else if (c == '\n') {
				if (prevWasCr) {
					if (keepDelimiters) {
						lines.add("\r\n");
					}
					prevWasCr = false;
					lastLineStart = i + 1;
				}
				else {
					lines.add(in.substring(lastLineStart, i)); // ends with \n
					if (keepDelimiters) {
						lines.add("\n");
					}
					lastLineStart = i + 1;
				}
			}
			else {
				if (prevWasCr) { // \r without \n
					if (keepDelimiters) {
						lines.add("\r");
					}
					lastLineStart = i;
					prevWasCr = false;
				}
			}
		}
		if (prevWasCr && keepDelimiters) {
			lines.add("\r");
		}
		lines.add(in.substring(lastLineStart));
		return lines;
	}

	public static String normalizeNewlines(@NotNull String in) {
		// "\r\n" must be replaced first, or each pair would turn into two newlines.
		return in.replace("\r\n", "\n").replace("\r", "\n");
	}


	public static boolean startsWithCase(String in, String prefix, boolean ignoreCase) {
		if (ignoreCase) {
			String lcIn = in.toLowerCase(Locale.US);
			String lcPrefix = prefix.toLowerCase(Locale.US);
			if ((lcIn.length()==in.length()) && (lcPrefix.length()==prefix.length())) {
				in = lcIn;
				prefix = lcPrefix;
			}
		}
		return in.startsWith(prefix);
	}

	// Undoes a position-dependent shift of each character (offset cycles from -5 to 4)
	public static String unshiftChars(String in) {
		StringBuilder sB = new StringBuilder();
		for (int i=0; i<in.length(); i++) {
			// The offset for index i is i%10-5, so index 0 gets +5 and index 9 gets -4.
			int offset = i%10-5;
			char c = (char)(in.charAt(i) - offset);
			sB.append(c);
		}
		return sB.toString();
	}

	public static String abbreviate(String in, int numChars) {
		return abbreviateWith(in, numChars, "...");
	}
	public static String abbreviateWith(String in, int numChars, String ellipsis) {
		// The result is numChars plus the ellipsis, so it can be longer than numChars, unlike
		// truncateWithSuffix.
		if (in.length() > numChars) {
			in = in.substring(0, numChars) + ellipsis;
		}
		return in;
	}
	public static void abbreviateInPlace(final StringBuilder sB, int numChars) {
		if (sB.length() > numChars) {
			sB.setLength(numChars);
			sB.append("...");
		}
	}

	/**
	 * Compares s against the start of prefix. Uppercase chars in s must match exactly, while other
	 * chars match the lowercased char of prefix, so "ab" matches "ABc" but "Ab" does not match
	 * "abc".
	 */
	public static boolean matchesPrefixCase(String s, String prefix) {
		int n = s.length();
		if (prefix.length() < n) {
			return false;
		}
		for (int i=0; i<n; i++) {
			char c = s.charAt(i);
			char c2 = prefix.charAt(i);
			if (Character.isUpperCase(c)) {
				if (c2 != c) {
					return false;
				}
			}
			else {
				if (c != Character.toLowerCase(c2)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * The result alternates non-matching text and matches, starting and ending with text that may
	 * be empty; it holds 2*matches+1 items, so "a1b" split on digits gives "a", "1", "b".
	 */
	public static List splitKeepMatches(final String in, Pattern pattern) {
		Matcher matcher = pattern.matcher(in);
		List out = new ArrayList();
		int i0 = 0;
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			out.add(in.substring(i0, start));
			out.add(in.substring(start, end));
			i0 = end;
		}
		//add the end of the String
		out.add(in.substring(i0));
		return out;
	}


	/**
	 * Returns -1 when c is absent or appears more than once, e.g. "abca" with 'a'.
	 */
	public static int indexOfUniqueChar(String in, char c) {
		int index = -1;
		for (int i=0, n=in.length(); i<n; i++) {
			if (in.charAt(i) != c) {
				continue;
			}
			if (index != -1) {
				return -1;
			}
			index = i;
		}
		return index;
	}

	/**
	 * The builder is made only at the first match and first copies the prefix before it; with no
	 * match the same instance is returned.
	 */
	public static String removeChar(String in, char toRemove) {
		StringBuilder sB = null;
		for (int i=0, n=in.length(); i<n; i++) {
			char c = in.charAt(i);
			if (c == toRemove) {
				if (sB == null) {
					sB = new StringBuilder(n-1);
					sB.append(in.substring(0, i));
				}
			}
			else if (sB != null) {
				sB.append(c);
			}
		}
		return sB!=null ? sB.toString() : in;
	}

	/**
	 * Endings \r, \n or \r\n
	 * @param in Line
	 * @return Ending, or empty string if there is none
	 */
	public static String lineEnding(String in) {
		// "\r\n" ends with "\n", so it has to be found under that branch before the lone "\r"
		// test.
		if (in.endsWith("\n")) {
			return in.endsWith("\r\n") ? "\r\n" : "\n";
		}
		if (in.endsWith("\r")) {
			return "\r";
		}
		return "";
	}

	/**
	 * Used only by urlEncode to log an unsupported charset.
	 */
	private static final Logger2 logger = LoggerFactory.getLogger("q.core.encoding");

	public static @NotNull String urlEncode(@NotNull String in) {
		String out;
		try {
			// URLEncoder applies form encoding, so a space becomes '+' rather than "%20" as in
			// percentEncode.
			out = URLEncoder.encode(in, "UTF-8");
		}
		catch (UnsupportedEncodingException ex1) {
			logger.error(ex1.getMessage());
			// If the charset lookup fails, the input is returned unencoded after the message is
			// logged.
			out = in;
		}
		return out;
	}
}
