/*
 * Lockable action that compares the selected file revision with the entry after it in the
 * settings' revision list, by queuing a ConflictFileCompare job. An instance stores the changeset,
 * listener, TaskScheduler, SessionFactory and CompareLauncher2. Once isApplicable accepts a
 * settings object, processRequest passes these, with the current selection and the items, to the
 * static scheduleDiffWithPrevious, which PreviousDiffTask also calls directly. The Object and
 * LockableItem entry points cast to AnnotateSettings and route through isApplicable and
 * processRequest.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class DiffWithPreviousHandler extends AbstractLockAction {
	private final Changeset changeset;
	private final EdtHolder listener;
	/**
	 * Receives the ConflictFileCompare job; the field named scheduler holds the CompareLauncher2
	 * that is passed on as toolFactory.
	 */
	private final TaskScheduler resultSink;
	private final SessionFactory options;
	private final CompareLauncher2 scheduler;

	/**
	 * Queues one comparison of the revision with its neighbour in revisions. Matching uses
	 * FileRevisionEntry.equals, so both the list index and the commit id must agree.
	 */
	public static void scheduleDiffWithPrevious(@NotNull FileRevisionEntry revision, @NotNull List revisions, @NotNull Changeset changeset, @NotNull EdtHolder listener, @NotNull TaskScheduler scheduler, @NotNull SessionFactory options, @NotNull CompareLauncher2 toolFactory) {
		if (revision == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (revisions == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (changeset == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (scheduler == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else if (options == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else if (toolFactory == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		} else {
			// the list is ordered newest first, so the previous revision follows the given one
			int index = revisions.indexOf(revision);
			// For a list of three, a revision at index 1 pairs with element 2, while one at index
			// 2 fails the 2 < 2 test and gets no previous entry.
			FileRevisionEntry previous = index < revisions.size() - 1 ? (FileRevisionEntry) revisions.get(index + 1) : null;
			// With no previous entry the left side stays null, so the split carries only the
			// current revision. Both sides share the changeset's repository path and differ only
			// by commit id.
			SourcedPath previousSource = previous != null ? new SourcedPath(previous.requireObjectId(), changeset.getRepoPath()) : null;
			SourcedPath currentSource = new SourcedPath(revision.requireObjectId(), changeset.getRepoPath());
			BlockSplit split = new BlockSplit(previousSource, currentSource);
			// One split in a singleton list yields one compare job, which runs against the
			// changeset root with the given session options and reports to listener.
			scheduler.schedule(new ConflictFileCompare(Collections.singletonList(split), toolFactory, changeset.getRoot(), options, listener));
		}
	}

	public DiffWithPreviousHandler(@NotNull AnnotateSettings settings, @NotNull Changeset changeset, @NotNull EdtHolder listener, @NotNull TaskScheduler resultSink, @NotNull SessionFactory options, @NotNull CompareLauncher2 scheduler) {
		super(settings);
		if (settings == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (changeset == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		} else if (resultSink == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		} else if (options == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		} else if (scheduler == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		} else {
			this.changeset = changeset;
			this.listener = listener;
			this.resultSink = resultSink;
			this.options = options;
			this.scheduler = scheduler;
		}
	}

	/**
	 * Needs the base check plus a selected revision. FileRevisionEntry never reports a placeholder, so in
	 * practice this only rejects an empty selection.
	 */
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
			// The null assertion relies on isApplicable having passed; getItems supplies the raw
			// list in which the neighbour is looked up.
			scheduleDiffWithPrevious((FileRevisionEntry) Assertions.checkNotNull(settings.getCurrent()), settings.getItems(), changeset, listener, resultSink, options, scheduler);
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
			// An argument that is not an AnnotateSettings fails here with ClassCastException
			// rather than being ignored.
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
