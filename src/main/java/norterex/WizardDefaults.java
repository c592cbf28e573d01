package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The window state shared by the setup wizards: they open where and as large as the last of them
 * was closed, for this session.
 */
public final class WizardDefaults {

	private static final WindowState STATE = new WindowState();

	@NotNull
	public static WindowState get() {
		return STATE;
	}

	private WizardDefaults() {
	}
}
