/*
 * Left-aligned text column for action search entries: each entry renders with 0, whether selected
 * or not.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OptionOffHandler implements TextProvider<ActionSearchEntry> {

	final ActionSearchPanel owner;

	OptionOffHandler(ActionSearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void fillText(@NotNull ActionSearchEntry option, boolean selected, @NotNull TextAttributes wk) {
		option.render(0, wk);
	}

	@Override
	public boolean isRightAligned() {
		return false;
	}

}
