package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Closes the repository window once the user confirmed closing it while Git processes may still
 * be running.
 */
public class CloseCallback implements OptionHandler {
	private final RepositoryView owner;
	private final boolean dirty;

	public CloseCallback(@NotNull RepositoryView owner, boolean dirty) {
		this.owner = owner;
		this.dirty = dirty;
	}

	/**
	 * Option 2 is the confirming button of the {@link CheckboxDialog}; any other choice keeps the
	 * window open.
	 */
	@Override
	public void handleOption(int option) {
		if (option == 2) {
			owner.closeWindow(dirty);
		}
	}
}
