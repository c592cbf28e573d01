/*
 * Writes a label and then its value every time, unlike DateLine, which skips a null date.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TextLine implements InfoWriter {
	final String label;
	final String value;

	TextLine(String key, String text) {
		this.label = key;
		this.value = text;
	}

	@Override
	public void write(@NotNull TextAttributes attrs) {
		InfoFormat.appendLabel(label, attrs);
		attrs.setLinkData(this.value);
	}
}
