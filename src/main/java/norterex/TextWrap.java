package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps plain text into lines of limited length, breaking at spaces. Existing line breaks are
 * kept.
 */
public final class TextWrap {

	private TextWrap() {
	}

	/**
	 * Breaks every line longer than the width at its last space within the width; a word longer
	 * than the width is broken inside.
	 */
	@NotNull
	public static String wrap(@NotNull String text, int width) {
		return wrap(text, width, width);
	}

	/**
	 * Breaks every line longer than the width: at the first space after the width if it comes
	 * within maxWidth, else at the last space before the width, else inside the word at maxWidth.
	 */
	@NotNull
	public static String wrap(@NotNull String text, int width, int maxWidth) {
		final StringBuilder result = new StringBuilder(text.length() + 16);
		final String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				result.append('\n');
			}
			String line = lines[i];
			while (line.length() > width) {
				int breakAt = line.indexOf(' ', width);
				if (breakAt < 0 || breakAt > maxWidth) {
					breakAt = line.lastIndexOf(' ', width);
				}
				if (breakAt <= 0) {
					breakAt = Math.min(maxWidth, line.length());
					result.append(line, 0, breakAt).append('\n');
					line = line.substring(breakAt);
				} else {
					result.append(line, 0, breakAt).append('\n');
					line = line.substring(breakAt + 1);
				}
			}
			result.append(line);
		}
		return result.toString();
	}
}
