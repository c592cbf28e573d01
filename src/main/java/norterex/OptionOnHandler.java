package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Option writer that renders every option in state 1 and reports itself on.
 */
class OptionOnHandler implements TextProvider<NamedRef2> {

	final ActionSearchPanel owner;

	OptionOnHandler(ActionSearchPanel owner) {
		this.owner = owner;
	}

	@Override
	public void writeOption(@NotNull NamedRef2 option, boolean selected, @NotNull Message2 wk) {
		option.render(1, wk);
	}

	@Override
	public boolean isOn() {
		return true;
	}

}
