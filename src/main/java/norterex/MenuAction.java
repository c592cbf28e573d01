package norterex;

/**
 * An action that is offered in a menu under a fixed name; choosing it runs {@link #perform()}.
 */
public abstract class MenuAction extends UiAction {

	protected MenuAction(String name) {
		super(name);
	}

	/**
	 * Does what the menu item stands for.
	 */
	protected abstract void perform();

	@Override
	protected final void executeAction() {
		perform();
	}
}
