package norterex;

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
	 * Whether the window is busy or holds a selection, so it should not be reused for other
	 * repositories.
	 */
	public abstract boolean hasSelection();

	/**
	 * The state of the window, shown by its icon.
	 */
	public abstract Object getIcon();

	/**
	 * The repositories of the window that no longer exist on disk.
	 */
	@NotNull
	public abstract Set getMissingRepositories();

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
	public abstract RepositoryTracker getRepositoryTracker();
}
