package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The window state shared by the small dialogs that keep no state of their own (login,
 * certificate): they open where and as large as the last of them was closed, for this session.
 */
public final class DialogDefaults {

	private static final WindowState STATE = new WindowState();

	@NotNull
	public static WindowState get() {
		return STATE;
	}

	private DialogDefaults() {
	}
}
