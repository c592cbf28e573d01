/*
 * Child row of an OutputGroup showing one OutputLine: error lines get the warning icon and command
 * lines are italic.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class OutputLineItem extends OutputItem {
	private static final Drawable errorIcon = ImageLayerGroup.fromImage(Icons.getOutputWarning());
	private OutputLine line;

	public OutputLineItem(@NotNull OutputLine line) {
		this.line = line;
	}

	@Override
	public Drawable createListener() {
		return line.isError() ? errorIcon : null;
	}

	@Override
	public void render(@NotNull TextAttributes attributes) {
		if (line.isCommand()) {
			attributes.setItalic(true);
		}

		attributes.setLinkData(line.getText());
	}

	@Override
	public String toString() {
		return line.toString();
	}

	public void setLine(OutputLine line) {
		// The identity check lets flush re-assign unchanged lines without firing a tree change.
		if (this.line == line) {
			return;
		}

		this.line = line;
		notifyRootChanged();
	}
}
