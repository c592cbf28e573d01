/*
 * Supplies list text for find-object popup rows by letting each FindObjectItem describe itself
 * into the text attributes; rows arrive as Object and fillText casts them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({ "RedundantSuppression", "DataFlowIssue" })
class FindObjectRenderer implements TextProvider {

	final FindObjectPopup popup;

	FindObjectRenderer(FindObjectPopup popup) {
		this.popup = popup;
	}

	// Both item and text are checked for null, with the parameter index in the exception message,
	// and the selected flag is ignored.
	public void renderItem(@NotNull FindObjectItem item, boolean selected, @NotNull TextAttributes text) {
		if (item == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		item.describe(text);
	}

	// Rows are drawn left-aligned.
	@Override
	public boolean isRightAligned() {
		return false;
	}

	@Override
	public void fillText(@NotNull Object item, boolean selected, @NotNull TextAttributes text) {
		if (item == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		// The cast assumes the list holds only FindObjectItem entries.
		this.renderItem((FindObjectItem)item, selected, text);
	}
}
