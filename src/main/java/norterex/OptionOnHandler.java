/*
 * Right-aligned text column for action search entries: each entry renders with 1, whether selected
 * or not.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OptionOnHandler implements TextProvider<ActionSearchEntry> {

	final ActionSearchPanel owner;

	OptionOnHandler(ActionSearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void fillText(@NotNull ActionSearchEntry option, boolean selected, @NotNull TextAttributes wk) {
		option.render(1, wk);
	}

	@Override
	public boolean isRightAligned() {
		return true;
	}

}
