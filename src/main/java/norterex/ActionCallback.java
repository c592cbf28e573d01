package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the result of a background operation back onto the SWT thread, parented to the window
 * or dialog that started it.
 */
public interface ActionCallback {

	/** Runs the result's UI part on the SWT thread; called from the background thread. */
	void runOnShell(@NotNull OperationResult2 result);

	/** The parent for dialogs the operation raises while it runs. */
	@NotNull
	DialogParent asShellSource();
}
