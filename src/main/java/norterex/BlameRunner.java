package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class BlameRunner
{
	static final Logger2 logger = LoggerFactory.getLogger("deepgit.updating");

	private final DiffExecutor executor;
	final DialogParent owner;
	final FileBackedCache blameSettings;
	final boolean runInBackground;
	final EventBus eventRecorder;
	final RepositoryCache structureCache;
	final BlameModel context;
	final Disposable disposable;

	/**
	 * Bumped by each started task; progress callbacks with an older id are dropped.
	 */
	int generation; // GENERATION just increases so we can determine that we are the most recent request.
	DirectoryRepository lastRef;
	SourcedPath lastPath;

	/**
	 * Guarded by this; the status message is shown only while it is above zero.
	 */
	int runningCount; // RUNNING_COUNT = zero in case nothing is running in the background, one or more otherwise
	String statusMessage;

	public BlameRunner(BlameModel context, FileBackedCache blameSettings, TaskContext tasks, Disposable disposable, EventBus eventRecorder, RepositoryCache structureCache, DialogParent owner, boolean runInBackground)
	{
		this.disposable = disposable;
		this.eventRecorder = eventRecorder;
		this.blameSettings = blameSettings;
		this.runInBackground = runInBackground;
		executor = new DiffExecutorImpl(tasks);
		this.context = context;
		this.owner = owner;
		this.structureCache = structureCache;
	}

	@Nullable
	public synchronized String getStatusMessage() {
		return runningCount > 0 ? statusMessage : null;
	}

	public void refresh() {
		UiThread.checkSwtThread();

		AnchoredValue file = context.getBlameFile();
		BlameLocation blamePosition = context.getBlamePosition();

		TextSource2 fileContents = context.getFileContents();
		// Nothing to blame until a file, a path and its contents are all present.
		if (file == null || blamePosition.getPath() == null || fileContents == null) {
			return;
		}

		Assertions.check(Objects.equals(file.getAnchor().getKey(), blamePosition.getCommit()));
		Assertions.check(Objects.equals(file.getValue(), blamePosition.getPath()));

		int changeCount = context.getBlameChangeCount();
		// Equal counts mean the current origin already matches this blame request.
		if(changeCount == context.getOriginChangeCount()) {
			return;
		}

		// Do we already have a corresponding blamed StructureTree at the requested position?
		boolean followCopies = context.getIgnoreWhitespace();
		boolean detectMoves = context.getIgnoreBlankLines();
		BlockSplit<Node2, CommitGraph> structure = structureCache.getEntryChecked(file.getAnchor(), followCopies, detectMoves, context.getCharset());
		if (structure != null) {
			// An unfinished cached structure is still being filled by a running task, which will
			// publish it itself.
			if (!structure.getFirst().isFrozen()) {
				logger.debug("Ignoring changed blame position " + blamePosition + " as existing structure is not finished yet");
				return;
			}

			logger.debug("Setting existing blame structure " + blamePosition);
			context.setBlameSource(structure.getFirst(), blamePosition, file, changeCount);
			return;
		}

		ChainLink position = file.getAnchor();
		// If the same candidate and file is already running, don't re-create it
		final DirectoryRepository ref = position.getKey();
		final SourcedPath path = position.getValue();
		// Drops a duplicate request for the same repository and path while one runs; BlameComputationTask
		// clears these when it ends.
		synchronized(this) {
			if(Objects.equals(lastRef, ref) && Objects.equals(lastPath, path)) {
				return;
			}
			lastRef = ref;
			lastPath = path;
		}

		logger.debug("Invoking blame for " + blamePosition);

		ProgressReporter reporter = createCallback(changeCount);
		executor.submit(new BlameComputationTask(this, position, fileContents, followCopies, detectMoves, reporter));
	}

	private ProgressReporter createCallback(int i)
	{
		return new BlameProgressListener(this, i);
	}

}
