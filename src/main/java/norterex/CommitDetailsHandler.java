/*
 * Lockable action that, for the selected file revision, asks the session's status model to visit
 * that file at that commit. The framework's Object and LockableItem entry points cast to
 * AnnotateSettings and funnel into isApplicable and processRequest, so a settings object must be
 * what arrives. processRequest builds a repository path from the changeset root and the revision's
 * file, then hands it with the commit id to the static dispatchRequest, which other callers also
 * use directly. isApplicable is expected to pass before processRequest runs, because the latter
 * asserts that a current selection exists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu action that loads commit details for the selected revision's file into viewContext's status
 * model.
 */
class CommitDetailsHandler extends AbstractLockAction {
	private final Changeset context;
	private final RepositoryViewContext session;
	private final EdtHolder listener;
	private final CommitGraph2 owner;

	/**
	 * Only the status-model call does work here. The commit id is wrapped in OptionalRevision even
	 * when it is null. The scheduler it receives is built from the session's task context, with no
	 * progress reporting and no cancellation, and listener is given both to that scheduler and to
	 * visit.
	 */
	public static void dispatchRequest(@NotNull Changeset changeset, @Nullable TextSource2 textSource, @NotNull RepositoryViewContext session, @NotNull EdtHolder listener) {
		if (changeset == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (session == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else {
			session.getStatusModel().visit(changeset, new OptionalRevision(textSource), new BackgroundTaskScheduler(session.getTaskContext(), ProgressMonitor.NO_OP, CancelToken.NEVER, listener), listener);
		}
	}

	public CommitDetailsHandler(@NotNull CommitGraph2 owner, @NotNull AnnotateSettings settings, @NotNull Changeset context, @NotNull RepositoryViewContext session, @NotNull EdtHolder listener) {
		super(settings);
		if (owner == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (context == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (session == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else {
			this.context = context;
			this.session = session;
			this.listener = listener;
			this.owner = owner;
		}
	}

	protected boolean isApplicable(@NotNull AnnotateSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (!super.isUnlocked(settings)) {
			return false;
		} else {
			// The cast fails with ClassCastException if the current item is of any other type.
			FileRevisionEntry revision = (FileRevisionEntry) settings.getCurrent();
			return revision != null && !revision.isPlaceholder();
		}
	}

	protected void processRequest(@NotNull AnnotateSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			// The null assertion relies on isApplicable having accepted the same settings, and
			// requireObjectId below throws IllegalStateException if the revision has no commit id.
			FileRevisionEntry revision = (FileRevisionEntry) Assertions.checkNotNull(settings.getCurrent());
			UnixPath file = revision.getFile();
			dispatchRequest(new RepoPath(this.context.getRoot(), file), revision.requireObjectId(), this.session, this.listener);
		}
	}

	@Override
	protected boolean isUnlocked(@NotNull LockableItem item) {
		if (item == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			return isApplicable((AnnotateSettings) item);
		}
	}

	@Override
	protected void performOn(@NotNull Object o) {
		if (o == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			processRequest((AnnotateSettings) o);
		}
	}

	@Override
	protected boolean isApplicableTo(@NotNull Object o) {
		if (o == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			return isApplicable((AnnotateSettings) o);
		}
	}
}
