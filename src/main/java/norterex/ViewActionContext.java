package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * What an action needs from the view that hosts it: where to queue its work, the parent for its
 * dialogs, the settings and the "don't ask again" store, and the display it runs on.
 */
public interface ViewActionContext extends CommandContext2 {

	/** The queue that runs the action's repository commands in the background. */
	@NotNull
	TaskQueue getTaskQueue();

	/** Remembers which confirmations the user asked not to see again. */
	@NotNull
	SuppressionStore getSuppressionStore();

	@NotNull
	Settings getSettings();

	/** The parent for dialogs the action opens. */
	@NotNull
	DialogParent getDialogParent();

	@NotNull
	Display getDisplay();

	@NotNull
	EdtHolder getEdtHolder();

	/** The host that runs commands and reports whether one is busy. */
	@NotNull
	CommandHost getCommandHost();
}
