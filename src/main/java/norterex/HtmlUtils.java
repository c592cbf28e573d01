package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for writing HTML, such as the HTML export of a comparison.
 */
public final class HtmlUtils {

	private HtmlUtils() {
	}

	/**
	 * @return the color in CSS hex notation, e.g. {@code #ffc800} for (255, 200, 0)
	 */
	@NotNull
	public static String toCssColor(int red, int green, int blue) {
		return String.format("#%02x%02x%02x", red, green, blue);
	}

	@NotNull
	public static String toCssColor(@NotNull Color color) {
		return toCssColor(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Escapes the characters with a meaning in HTML. With {@code preserveSpaces}, each space
	 * becomes a non-breaking space, so runs of spaces keep their width, as in source code.
	 */
	@NotNull
	public static String escape(@NotNull String text, boolean preserveSpaces) {
		StringBuilder result = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':
					result.append("&amp;");
					break;
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
				case '"':
					result.append("&quot;");
					break;
				case ' ':
					result.append(preserveSpaces ? "&nbsp;" : " ");
					break;
				default:
					result.append(c);
			}
		}
		return result.toString();
	}
}
