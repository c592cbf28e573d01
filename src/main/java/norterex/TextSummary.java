package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextSummary {

	public static final @NotNull String JOIN_SEPARATOR;
	public static final int SHORT_LENGTH;
	public static final int LONG_LENGTH;
	public static final boolean STOP_AT_BLANK;

	static {
		// All four values are read once when the class loads. Later changes to the properties have
		// no effect until restart.
		SHORT_LENGTH = new ShortLimitProp().getValue();
		LONG_LENGTH = new MediumLimitProp().getValue();
		JOIN_SEPARATOR=new LineFeedSymbolProp().getValue();
		STOP_AT_BLANK=new ShortOnlyTitleProp().getValue();
	}
	
	@NotNull
	public static String summarizeShort(final @NotNull String text) {
		final String result=summarizeTo(text, SHORT_LENGTH);

		return result;
	}

	@NotNull
	public static String summarizeLong(final @NotNull String text) {
		final String result=summarizeTo(text, LONG_LENGTH);

		return result;
	}

	@Nullable
	public static String summarizeToNullable(final @Nullable String text, final int maxLength) {
		return text!=null?summarizeTo(text, maxLength):null;
	}
	
	@NotNull
	public static String summarizeTo(final @NotNull String text, final int limit) {
		final String result = collapseLines(text, limit, STOP_AT_BLANK);

		return result;
	}
	/**
	 * Converts the given text to a single line and ensures, that it does not
	 * extend {@code maxLength}. If the maximum is exceeded, the result will be
	 * stripped and "..." will be added to the result.
	 * @param text Text to convert
	 * @param maxLength Maximal length
	 * @param stopAtBlank whether an empty line after some text ends the result
	 * @return 1-line text of at most {@code maxLength} chars. The returned string
	 *         may be longer than {@code maxLength}, but only because of "...".
	 */
	public static String collapseLines(final @NotNull String text, final int maxLength, final boolean stopAtBlank) {
		// maxLength must exceed 3, the length of the "..." suffix.
		Assertions.check(maxLength > 3);

		final StringBuilder result = new StringBuilder(text.length());
		final BufferedReader reader = new BufferedReader(new StringReader(text));

		try {
			for (String line = reader.readLine();line != null; line = reader.readLine()) {
				// Surrounding tabs and spaces are trimmed, so a line of only whitespace counts as
				// empty.
				final String stripped = TextUtils.trimChars(line, "", "\t ");
				if (stripped.length() == 0) {
					// empty lines are skipped, or end the text once some was collected and stopAtBlank is set
					if (result.length()>0&&stopAtBlank) {
						break;
					}
				} else {
					// Inner tabs become single spaces so that the result stays on one visual line.
					final String replaced = TextUtils.replaceAll(stripped, "\t", " ");
					if (result.length() > 0) {
						// append a line-separator for multiple lines
						result.append(JOIN_SEPARATOR);
					}
					result.append(replaced);
				}
			}
		} catch (final IOException ex) {
			// Reading from a StringReader is not expected to fail; any IOException is rethrown
			// unchecked together with the input text.
			throw new RegistrationException("error parsing: " + text, ex);
		}

		// Truncation counts the separators too. For example, maxLength 10 and a 15-character
		// result give the first 10 characters plus "...", 13 in total.
		if (result.length() > maxLength) {
			result.setLength(maxLength);
			result.append("...");
		}

		return result.toString();
	}
}
