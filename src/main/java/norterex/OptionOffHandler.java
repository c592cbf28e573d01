package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Option writer that renders every option in state 0 and reports itself off.
 */
class OptionOffHandler implements TextProvider<NamedRef2> {

	final ActionSearchPanel owner;

	OptionOffHandler(ActionSearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void writeOption(@NotNull NamedRef2 option, boolean selected, @NotNull Message2 wk) {
		option.render(0, wk);
	}

	@Override
	public boolean isOn() {
		return false;
	}

}
