package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the answer to the missing email warning of a commit: the first button opens the
 * repository settings, the second one continues the commit without an email address, and
 * Cancel does neither.
 */
public class ContinueWithoutEmailCallback implements OptionHandler {
	/**
	 * Option of {@link TwoButtonDialog}'s first button.
	 */
	private static final int OPEN_SETTINGS = 8;
	/**
	 * Option of {@link TwoButtonDialog}'s second button.
	 */
	private static final int CONTINUE = 4;

	private final Runnable openSettings;
	private final Runnable continueCommit;

	public ContinueWithoutEmailCallback(@NotNull Runnable openSettings, @NotNull Runnable continueCommit) {
		this.openSettings = openSettings;
		this.continueCommit = continueCommit;
	}

	@Override
	public void handleOption(int option) {
		if (option == OPEN_SETTINGS) {
			openSettings.run();
		} else if (option == CONTINUE) {
			continueCommit.run();
		}
	}
}
