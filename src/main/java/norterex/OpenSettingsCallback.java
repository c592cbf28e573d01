package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the repository settings once the user chose the button that offers it.
 */
public class OpenSettingsCallback implements OptionHandler {
	private final Runnable handler;

	public OpenSettingsCallback(@NotNull Runnable handler) {
		this.handler = handler;
	}

	/**
	 * Option 2 is the "Open Repository Settings" button; any other choice does nothing.
	 */
	@Override
	public void handleOption(int option) {
		if (option == 2) {
			handler.run();
		}
	}
}
