package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the about panel with the setup runner's account section; the panel offers an update of
 * the installation only when asked to at construction.
 */
public class OpenRepositoryCommand {

	private final boolean offerUpdate;
	private final InstallLayout layout;
	private final SetupRunner setup;
	private final TaskContext context;

	public OpenRepositoryCommand(boolean offerUpdate, @NotNull InstallLayout layout, @NotNull SetupRunner setup, @NotNull TaskContext context) {
		this.offerUpdate = offerUpdate;
		this.layout = layout;
		this.setup = setup;
		this.context = context;
	}

	/**
	 * Must run on the SWT thread.
	 */
	public void open(@NotNull DialogParent parent) {
		UiThread.checkSwtThread();
		@Nullable final Runnable updateAction = offerUpdate
				? new InstallationUpdater(context).createUpdateTask(BuildInfo5.getInstance(), parent)
				: null;
		new AboutPanel3(setup, updateAction, layout, context, parent).show(OptionHandler.DUMMY);
	}
}
