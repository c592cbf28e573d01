/*
 * Background task that lists the file changes of one revision against its first parent, attaches a
 * line diff to each, and reports them to a PopulationListener. execute opens a repository handle,
 * builds regions with listChanges, fills in diffs through attachDiff, computeDiff and diffContent,
 * runs the optional calculator, and delivers both lists to onFinished. A shared one-element
 * counter feeds ProgressTask, which reports progress at most once per coalescing interval.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ModificationPopulator implements BackgroundTask {
	private final @NotNull DirectoryRepository repository;
	private final @NotNull TextSource2 revision;
	private final @Nullable ContentCalculator calculator;
	private final ReadOptions diffOptions;
	private final @NotNull FileBackedCache storage;
	/**
	 * Package-visible so ProgressTask can call onProgress.
	 */
	final @NotNull PopulationListener listener;
	private final @NotNull Disposable executor;
	private final @NotNull DialogParent errorContext;

	public static boolean isBinaryFile(
		UnixPath sourcePath,
		TextSource2 sourceRevision,
		GitRepository project) {
		final var gitRepository = project.getRepository();
		final var sourceCommitId = ObjectIds.toObjectId(sourceRevision);
		final var sourceCommit = GitRepository2.requireCommit(gitRepository, sourceCommitId);
		final var sourceContent = GitRepository2.readFileAt(sourcePath, sourceCommit, gitRepository);
		// A file missing at that commit reads as null and counts as not binary; otherwise JGit's
		// RawText.isBinary heuristic decides.
		if (sourceContent != null && RawText.isBinary(sourceContent)) {
			return true;
		}
		return false;
	}

	@Nullable
	public static RefMapping computeDiff(
		final @NotNull SourcedPath sourcePath,
		final @NotNull SourcedPath targetPath,
		GitRepository targetProject,
		ReadOptions diffOptions,
		LineReader lineReader) throws IOException {

		final var targetContent = LineReader.read(targetPath, targetProject, lineReader);
		// Both sides are read through targetProject.
		final var sourceContent = LineReader.read(sourcePath, targetProject, lineReader);

		// Either side unreadable gives null, which attachDiff stores as a region without details.
		if (targetContent == null || sourceContent == null) {
			return null;
		}

		final var changes = diffContent(sourceContent.getFirst(), targetContent.getFirst(), diffOptions);
		return new RefMapping(changes, targetPath, sourcePath);
	}

	public ModificationPopulator(
		@NotNull DirectoryRepository repository,
		@NotNull TextSource2 revision,
		@Nullable ContentCalculator calculator,
		ReadOptions diffOptions,
		@NotNull FileBackedCache storage,
		@NotNull PopulationListener listener,
		@NotNull Disposable executor,
		@NotNull DialogParent errorContext) {
		this.repository = repository;
		this.revision = revision;
		this.calculator = calculator;
		this.diffOptions = diffOptions;
		this.storage = storage;
		this.listener = listener;
		this.executor = executor;
		this.errorContext = errorContext;
	}

	@Override
	public String getName() {
		return "Populate-Modifications";
	}

	@Override
	public void execute(final @NotNull CancelToken token) {
		// onStart is delivered before any repository work, through UiThread.syncExecUnless with
		// the executor.
		UiThread.syncExecUnless(() -> this.listener.onStart(), this.executor);

		try {
			if (false) throw (DiffCancelledException) null;
			// try-with-resources closes the handle on every exit, including errors and
			// cancellation.
			try (final var repo = new RepositoryHandle(this.repository, this.storage)) {
				TaskCancelledException.throwIfCancelled(token);

				// One-element array so the calculator callback and ProgressTask share one mutable
				// count.
				final var progress = new int[1];
				final var progressTask = new ProgressTask(
					this,
					100,
					false,
					false,
					progress);
				final List<ConflictRegion> modifications;
				final List<AdhocModification> adhocModifications;
				final var lineReader = new LineReader(false);
				try {
					modifications = new ArrayList<>();
					for (final var modification : listChanges(this.revision, repo.getRepository())) {
						TaskCancelledException.throwIfCancelled(token);
						ConflictRegion result;
						// Cached changes skip diffing: with another commit, the details hold an
						// empty change list between the two paths; without one, the details are
						// null.
						if (modification.isFromCache()) {
							final var detailsPath = modification.getOtherCommit();
							final var details =
								detailsPath != null
									? new RefMapping(Collections.emptyList(), modification.getCommit(), detailsPath)
									: null;
							result = ConflictRegion.withDetails(modification, details);
						} else {
							result = attachDiff(modification, repo.getRepository(), this.diffOptions, lineReader);
						}
						modifications.add(result);

						progress[0]++;
						progressTask.request();
					}
					// The calculator's callback bumps the same counter, so progress keeps counting
					// past the listed changes; with no calculator the ad-hoc list is empty.
					final var calculator = this.calculator;
					if (calculator != null) {
						adhocModifications = calculator.calculate(modifications, repo, () -> {
							progress[0]++;
							progressTask.request();
						}, token);
					} else {
						adhocModifications = new ArrayList<>();
					}
					TaskCancelledException.throwIfCancelled(token);
				} finally {
					// Runs even on error or cancellation: the counter returns to 0, the pending
					// coalesced update is cancelled, and one more run is queued.
					progress[0] = 0;
					progressTask.cancel();
					progressTask.runAsync();
				}

				// Reached only when listing and calculation finish without an exception, so
				// onFinished never receives partial lists.
				UiThread.syncExecUnless(() -> {
					this.listener.onFinished(modifications, adhocModifications);
				}, this.executor);
			}
		} catch (NorteRexException e) {
			// Repository and I/O failures are reported against errorContext, and onFinished is not
			// called.
			CommandErrorReporter.report(e, true, this.errorContext);
		} catch (IOException e) {
			CommandErrorReporter.report(e, true, this.errorContext);
		} catch (DiffCancelledException ignored) {
		}
	}

	private List<ConflictRegion> listChanges(TextSource2 revision, GitRepository repository) throws NorteRexException {
		final ArrayList<ConflictRegion> regions = new ArrayList<>();

		// Only the first parent is walked, so a merge shows changes against its first parent and a
		// root commit is walked against an empty list.
		final var secondPathObject = repository.getCommitTree(revision);
		final var parents = secondPathObject.getParents();
		final TreeDiffWalker2 walker = new TreeDiffWalker2(repository, true, false);
		walker.walkChanges(
			parents.size() > 0 ? Collections.singletonList(parents.get(0)) : Collections.emptyList(),
			revision, (entry) -> {
				final DiffChangeType status = entry.getRepo();
				final UnixPath firstPath = entry.getRef();
				TextSource2 secondCommit = entry.getTarget();
				UnixPath secondPath = firstPath;
				TextSource2 firstCommit = entry.getParent();

				CommitChangeKind changeKind;
				// Additions have no old path or commit, deletions have no new commit, REMOVED and
				// COPIED entries are treated as renames whose old path comes from getExtra, which
				// must be non-null, and every other status is a modification.
				if (status == DiffChangeType.ADDED) {
					changeKind = CommitChangeKind.ADDITION;
					secondPath = null;
					firstCommit = null;
				} else if (status == DiffChangeType.DELETED) {
					changeKind = CommitChangeKind.REMOVAL;
					secondCommit = null;
				} else if (status != DiffChangeType.REMOVED && status != DiffChangeType.COPIED) {
					changeKind = CommitChangeKind.MODIFICATION;
				} else {
					changeKind = CommitChangeKind.RENAME;
					secondPath = Assertions.checkNotNull(entry.getExtra()).getPath();
				}

				boolean binaryFile = false;
				// The new side is checked at this revision first; if it is absent or not binary,
				// the old path is checked at the parent commit.
				if (secondCommit != null && isBinaryFile(firstPath, revision, repository)) {
					binaryFile = true;
				} else if (firstCommit != null && secondPath != null && isBinaryFile(secondPath, firstCommit, repository)) {
					binaryFile = true;
				}

				Commit otherCommit;
				// The old-side key pairs the parent's commit tree with the old path; additions
				// always get null.
				if (firstCommit != null && secondPath != null) {
					final var firstPathObject = repository.getCommitTree(firstCommit);
					otherCommit = new RevisionKey(firstPathObject, secondPath);
				} else {
					otherCommit = null;
				}
				regions.add(ConflictRegion.create(new SourcedPath(revision, firstPath), changeKind, otherCommit, binaryFile));
			});
		return regions;
	}

	@SuppressWarnings("BooleanExpressionComplexity")
	private static @Nullable
	ConflictRegion attachDiff(
		final ConflictRegion modification,
		GitRepository repo,
		ReadOptions diffOptions,
		LineReader lineReader) throws IOException {
		final var helper = modification.getHelper();
		// Without a helper the region gets null details and no file is read.
		if (helper == null) {
			return ConflictRegion.withDetails(modification, null);
		}

		return ConflictRegion.withDetails(
			modification,
			computeDiff(helper.getSourcedPath(), modification.getCommit(), repo, diffOptions, lineReader));
	}

	private static List<BlockDiff> diffContent(
		final LineSequence sourceContent,
		final LineSequence targetContent,
		final ReadOptions diffOptions) {
		try {
			// The same diffOptions.option value is passed for both normalizer settings.
			final var normalizer = new TextNormalizer(diffOptions.option, diffOptions.option, false);

			final var differ = BlockDiffer.create(
				readLines(sourceContent, diffOptions.charset),
				readLines(targetContent, diffOptions.charset),
				normalizer,
				false,
				true);

			return differ.buildBlocks();
		} catch (DiffCancelledException e) {
			throw new RegistrationException(e);
		}
	}

	private static @NotNull
	List<String> readLines(final LineSequence content, final Charset charset) {
		final int size = content.size();

		final var lines = new ArrayList<String>(size);

		for (int i = 0; i < size; i++) {
			final var lineHash = content.getLine(i);
			// Each line's raw bytes are decoded with the configured charset; a 3-line sequence
			// yields 3 strings in a list presized to that count.
			lines.add(new String(lineHash.getBytes(), charset));
		}
		return lines;
	}
}
