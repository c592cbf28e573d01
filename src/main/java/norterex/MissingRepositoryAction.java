package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A main window that shows repositories, such as the log window or a project window. Besides
 * showing them it keeps track of the repositories that have gone missing on disk, which the user
 * may remove from the window, and it tells for which view it opens repositories.
 */
public abstract class MissingRepositoryAction extends DisposableFrame {

	@NotNull
	private final ViewTarget target;

	/**
	 * Asks the user whether the repositories that were found missing on disk are to be removed
	 * from the repository list. On yes the window closes them and they are removed; on no they stay
	 * listed as missing.
	 */
	public static void showRemoveMissingDialog(@NotNull Set repositories, @NotNull ClientContext context, @NotNull MissingRepositoryAction window) {
		if (repositories.isEmpty()) {
			return;
		}

		final StringBuilder directories = new StringBuilder();
		for (Object repository : repositories) {
			directories.append('\n');
			directories.append(repository instanceof Repository ? ((Repository) repository).getAbsoluteDirectory().getPath() : String.valueOf(repository));
		}
		final String text = repositories.size() == 1
				? "A repository does not exist anymore."
				: repositories.size() + " repositories do not exist anymore.";
		final Set removed = new LinkedHashSet(repositories);
		// The question blocks until it is answered, so it is asked off the UI thread; the answer is
		// acted on back on it.
		new Thread(() -> {
			if (Dialogs.confirm("Missing Repositories", text,
					"Do you want to remove them from the repository list?" + directories,
					"Remove", false, window.getRepository())) {
				// A repository is closed in the window before it leaves the list.
				UiThread.asyncExec(() -> {
					window.removeMissing(removed);
					context.removeRepositories(removed, Collections.emptySet());
				});
			}
		}, "missing repositories question").start();
	}

	protected MissingRepositoryAction(@NotNull FrameManager frameManager, @NotNull String id, @NotNull ViewTarget target) {
		super(frameManager, id);
		this.target = target;
	}

	/**
	 * The view the window opens repositories in.
	 */
	@NotNull
	public final ViewTarget getTarget() {
		return target;
	}

	/**
	 * Whether the window can take Git repositories.
	 */
	public abstract boolean isAvailable();

	/**
	 * Whether the window is idle, so it may be reused for other repositories and closed without
	 * asking.
	 */
	public abstract boolean isIdle();

	/**
	 * The state of the window, shown by its icon.
	 */
	public abstract Object getIcon();

	/**
	 * The repositories of the window that no longer exist on disk.
	 */
	@NotNull
	public abstract Set<Repository> getMissingRepositories();

	/**
	 * Marks the repositories as missing; on a user request the window may offer to remove them.
	 */
	public abstract void markMissing(@NotNull Set repositories, boolean userRequest);

	/**
	 * Forgets that the repositories are missing.
	 */
	public abstract void removeMissing(@NotNull Set repositories);

	/**
	 * The tracker of the repositories the window has open; null if the window keeps none.
	 */
	@Nullable
	public abstract RepositoryStateTracker getRepositoryTracker();
}
