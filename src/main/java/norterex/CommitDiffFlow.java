/*
 * Configures an annotate frame so that its per-line menu carries a diff-with-previous action and a
 * commit-details action, and its content is a status view built from the shared
 * RepositoryViewContext. The constructor stores owner and viewContext before calling
 * ensureInitialized. createContent delegates to buildStep, while createBlame and createMenu
 * produce the two actions. Those actions keep a reference to this frame and read its
 * package-visible viewContext and getRepository when run, so the frame is state shared by every
 * action it creates. Of the constructor arguments, only changeset, keyStrokeMapping and label are
 * checked for null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Annotate frame whose two extra actions are diff-with-previous and commit details, both backed by
 * viewContext.
 */
public final class CommitDiffFlow extends AnnotateFrame {
	private final CommitGraph2 owner;
	/**
	 * Package-visible so that CommitInfoTask and PreviousDiffTask can reach the session's status
	 * model, revision resolver and compare launcher through their owner reference; it is set once
	 * and never null-checked.
	 */
	final RepositoryViewContext viewContext;

	public CommitDiffFlow(@NotNull Changeset changeset, @NotNull KeyStrokeMapping keyStrokeMapping, CommitGraph2 owner, String caption, RepositoryViewContext session2, @NotNull String label) {
		// The base constructor runs before the null checks below, so it receives arguments that
		// may then be rejected.
		super(changeset, keyStrokeMapping, owner, caption, session2, label, false);
		if (changeset == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (keyStrokeMapping == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (label == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else {
			// Assigned before initialize() so that code run from it already sees owner and
			// viewContext.
			this.owner = owner;
			this.viewContext = session2;
			this.ensureInitialized();
		}
	}

	/**
	 * Builds the status view for this flow. The task scheduler and history model come from
	 * viewContext, and the history provider is bound to parent. detailsTable and taskRunner may be
	 * null; they are not checked.
	 */
	protected StatusViewFactory buildStep(@NotNull HistoryCommands commands, @NotNull AnnotateSettings settings, @NotNull AnnotateView view, @Nullable DetailsTable detailsTable, @NotNull EditorSettings editorSettings, @NotNull HistoryModel2 model, @NotNull AnnotateColumns columns, TaskRunner3 taskRunner, @NotNull KeyStrokeMapping keyStrokeMapping, @NotNull TaskScheduler scheduler, @NotNull DialogParent parent) {
		// The numbers in these messages are zero-based parameter positions, which is why 3 and 7
		// are skipped.
		if (commands == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (view == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (editorSettings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else if (model == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else if (columns == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		} else if (keyStrokeMapping == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
		} else if (scheduler == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
		} else if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "10"));
		} else {
			// The factory receives this frame and its owner as well as viewContext, so the status
			// view can reach the same session that the menu actions use.
			return new StatusViewFactory(this, this.viewContext, commands, keyStrokeMapping, settings, view, editorSettings, parent, this.viewContext.getHistoryModel(), columns, taskRunner, new HistoryProvider(this.viewContext.getRevisionResolver(), parent), this.owner);
		}
	}

	@Override
	protected UiAction createBlame(@NotNull Changeset changeset, @NotNull LineHistoryEntry source, @NotNull AnnotateSettings settings, @NotNull TaskRunner3 taskRunner) {
		if (changeset == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (taskRunner == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else {
			// The diff action gets the settings so it can read the full revision list when run,
			// and taskRunner becomes the TaskScheduler that the comparison job is queued on.
			return new PreviousDiffTask(this, AnnotateLabels.diffWithPreviousLabel(), source, settings, changeset, taskRunner);
		}
	}

	@Override
	protected UiAction createMenu(@NotNull Changeset changeset, @NotNull LineHistoryEntry source) {
		if (changeset == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else {
			// Unlike the diff action, commit details needs neither settings nor a task runner;
			// when run, it only reads the line's fallback commit and the changeset root.
			return new CommitInfoTask(this, AnnotateLabels.commitDetailsLabel(), source, changeset);
		}
	}

	@Override
	protected AnnotateContent createContent(@NotNull HistoryCommands commands, @NotNull AnnotateSettings settings, @NotNull AnnotateView view, @Nullable DetailsTable detailsTable, @NotNull EditorSettings editorSettings, @NotNull HistoryModel2 model, @NotNull AnnotateColumns columns, TaskRunner3 taskRunner, @NotNull KeyStrokeMapping keyStrokeMapping, @NotNull TaskScheduler scheduler, @NotNull DialogParent parent) {
		if (commands == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (view == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (editorSettings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else if (model == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else if (columns == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		} else if (keyStrokeMapping == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
		} else if (scheduler == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
		} else if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "10"));
		} else {
			// All of this method's non-null arguments are validated again inside buildStep, so
			// buildStep stays guarded when it is called directly.
			return this.buildStep(commands, settings, view, detailsTable, editorSettings, model, columns, taskRunner, keyStrokeMapping, scheduler, parent);
		}
	}
}
