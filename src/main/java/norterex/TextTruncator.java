package norterex;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.jetbrains.annotations.NotNull;

/**
 * Base of every text truncator: shortens a text that is wider than the room it is drawn in, with
 * an ellipsis where text was left out. Subclasses decide which characters stay.
 */
public abstract class TextTruncator {

	/** Leaves every text as it is, however wide. */
	public static final TextTruncator NONE = new TextTruncator() {
		@Override
		protected String truncate(String text, int width, int charWidth) {
			return text;
		}

		@Override
		@NotNull
		public String truncate(@NotNull String text, int availableWidth, @NotNull GC gc) {
			return text;
		}

		@Override
		public void truncate(@NotNull TextLayout layout, int availableWidth, @NotNull GC gc) {
		}
	};

	/** Keeps the start of the text and puts the ellipsis at its end. */
	public static final TextTruncator END = new PrefixTruncator();

	/** Keeps the start and the end of the text and puts the ellipsis in the middle. */
	public static final TextTruncator middle = new MiddleTruncator();

	/**
	 * The text shortened to its first width characters (0 &lt;= width &lt; text length), with the
	 * ellipsis where characters were left out; charWidth is the average width of a character in
	 * pixels.
	 */
	protected abstract String truncate(String text, int width, int charWidth);

	/**
	 * The text as it is when it fits into availableWidth pixels of the gc's font; otherwise the
	 * longest truncation that fits, down to the ellipsis alone.
	 */
	@NotNull
	public String truncate(@NotNull String text, int availableWidth, @NotNull GC gc) {
		if (gc.textExtent(text).x <= availableWidth) {
			return text;
		}

		final int charWidth = Math.max(1, (int)Math.round(gc.getFontMetrics().getAverageCharacterWidth()));
		// Binary search for the most characters whose truncation still fits.
		int low = 0;
		int high = text.length() - 1;
		String best = truncate(text, 0, charWidth);
		while (low <= high) {
			final int mid = (low + high) >>> 1;
			final String candidate = truncate(text, mid, charWidth);
			if (gc.textExtent(candidate).x <= availableWidth) {
				best = candidate;
				low = mid + 1;
			}
			else {
				high = mid - 1;
			}
		}
		return best;
	}

	/**
	 * Shortens the text of the layout in place when it is wider than availableWidth pixels. The
	 * styles of the layout are kept for the characters that stay at their place.
	 */
	public void truncate(@NotNull TextLayout layout, int availableWidth, @NotNull GC gc) {
		final String text = layout.getText();
		if (layout.getBounds().width <= availableWidth) {
			return;
		}

		final int[] ranges = layout.getRanges();
		final TextStyle[] styles = layout.getStyles();
		final Font oldFont = gc.getFont();
		final String shortened;
		try {
			if (layout.getFont() != null) {
				gc.setFont(layout.getFont());
			}
			shortened = truncate(text, availableWidth, gc);
		}
		finally {
			gc.setFont(oldFont);
		}

		layout.setText(shortened);
		for (int i = 0; i < styles.length; i++) {
			final int start = ranges[2 * i];
			final int end = Math.min(ranges[2 * i + 1], shortened.length() - 1);
			if (styles[i] != null && start <= end) {
				layout.setStyle(styles[i], start, end);
			}
		}
	}
}
