package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates panels: holds what a panel is built from, and hands out an action that builds a fresh
 * panel and shows it each time the action is performed.
 */
public abstract class PanelFactory {

	/**
	 * A new panel, built from the arguments the factory holds.
	 */
	protected abstract BaseDialog createPanel();

	/**
	 * An action that builds a fresh panel and shows it each time it is performed.
	 */
	@NotNull
	public UiAction create() {
		return new UiAction() {
			@Override
			protected void getIndex() {
				createPanel().show(OptionHandler.DUMMY);
			}
		};
	}
}
