/*
 * Builds a status scanner for a Git working tree and walks that tree, reporting each path's status
 * to a StatusListener. The static factories read core config flags, resolve the global excludes
 * file and construct the instance; createWithFlags then calls initialize, which must run before
 * scan because it fills trackedFiles, statusSnapshot, lfsState and configSnapshot. scan loads the
 * exclude, sparse-checkout and attribute rules, stores excludeRules and pathContext in fields, and
 * hands a TreeWalker holding this scanner to Files.walkFileTree. visitPath, processEntry,
 * reportEntries and reportSubmodule are package-visible steps that classify paths through
 * createEntry, collectChanges and createSubmoduleStatus, send the results to the listener and
 * record covered paths in a ScanState. With assertions on, every reported path is kept and checked
 * for coverage once the walk ends.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * Scans the working tree of a repository and reports the status of its paths to a {@link StatusListener}.
 * </p><p>
 * Takes info/exclude, the global excludes file, optionally the sparse-checkout rules and the Git attributes into account.
 * </p>
 */
public class WorkingTreeScanner {
	/**
	 * Sets a process-wide flag that turns on three checks: sentPaths collection in reportEntries,
	 * the coverage check at the end of scan, and the real-path check in relocatePath.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public static void enableAssertions() {
		assertionsEnabled = true;
	}

	/**
	 * Process-wide switch that makes logMessage write at info level and isLogEnabled return true
	 * whatever level the logger has.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public static void enableVerbose() {
		verbose = true;
	}

	/**
	 * Uses the two static property values as the completeScan and evaluateLfsLocks flags. The
	 * returned scanner has not been initialized, so initialize must be called before scan.
	 */
	static public WorkingTreeScanner open(final DirCacheIndex index, @NotNull final RepoSession repoSession) throws NorteRexException {
		return openWithFlags(index, repoSession, ignoreCaseProp.getValue(), fullScanProp.getValue());
	}

	static public WorkingTreeScanner openWithFlags(final DirCacheIndex index, @NotNull final RepoSession repoSession, final boolean completeScan, final boolean evaluateLfsLocks) throws NorteRexException {
		// The timer starts here, so its measurement covers creation, initialize and the walk until
		// scan stops it.
		final StatusTimer timer = new StatusTimer();

		timer.start();

		final GitRepositoryHandle repository = repoSession.getRepository();
		// Repositories without a working tree are rejected, because every later step resolves
		// paths against it.
		if (!repository.hasWorkTree()) {
			throw new NorteRexException("Repository has no working tree.");
		}

		final Repository gitRepository = repository.getRepository();
		// core.ignorecase defaults to false and is later passed to the path filter, the ignore
		// rules and the submodule snapshot alike.
		final boolean ignoreCase = GitRepositoryHandle.getBooleanConfig(repository.getRepository(), "core", "ignorecase", false);
		final boolean sparseCheckoutEnabled = GitRepositoryHandle.getBooleanConfig(gitRepository, "core", "sparsecheckout", false);
		// Read only on macOS; elsewhere it stays null, which toPathString treats like TRUE, so
		// paths are left unconverted.
		final Boolean precomposeUnicode = Platform2.isMac() ? Boolean.valueOf(GitRepositoryHandle.getBooleanConfig(gitRepository, "core", "precomposeunicode", false)) : null;

		// Without this capability scan uses RuleSet.empty(), so .gitattributes files have no
		// effect on blob reading or lockable checks.
		final boolean attributesEnabled = repoSession.isModernVersion();

		final org.eclipse.jgit.util.FS fileSystem = repository.getFs();
		final StatusScanner treeState = StatusScanner.create(index, repository.getRepository(), fileSystem);

		final File workingTree = repository.getWorkTree();

		final DirectoryRepository workTree = new DirectoryRepository(workingTree);
		final File gitDir = repository.getGitDir();

		final File globalExcludesFile = getExcludesFile(repository.getWorkTree(), repository.getConfig(), fileSystem);
		// LFS lockable evaluation needs both the caller's flag and index support from the
		// repository handle.
		final boolean evaluateLfsLockable = evaluateLfsLocks && repository.isIndexSupported();

		// completeScan becomes the constructor's descendUntracked, and the session settings become
		// the GitExecutable that initialize hands to CleanFilterFactory.
		return new WorkingTreeScanner(
			workTree, gitDir, treeState, ignoreCase, completeScan, evaluateLfsLockable,
			repoSession.getOptions(), sparseCheckoutEnabled, precomposeUnicode,
			attributesEnabled, globalExcludesFile, fileSystem,
			repoSession.getSettings(), timer
		);
	}

	/**
	 * Creates and initializes a scanner for the repository of the session.
	 *
	 * @param scanFactory provides the filter for the paths to scan
	 * @param session     command arguments and repository instances
	 * @param progress    progress of the initialization
	 * @return instance able to scan the working tree
	 */
	static public WorkingTreeScanner create(
		@NotNull final ScanFactory scanFactory,
		@NotNull final RepoSession session,
		@NotNull final CancelFlag progress
	) {
		// Delegates with the same two static property values that open uses.
		return createWithFlags(scanFactory, session, progress, ignoreCaseProp.getValue(), fullScanProp.getValue());
	}

	/**
	 * <p>
	 * Creates and initializes a scanner for the repository of the session.
	 * </p>
	 * <p>
	 * completeScan - whether to descend into untracked directories
	 * </p>
	 * <p>
	 * evaluateLfsLocks - whether to evaluate the LFS lockable state
	 * </p>
	 * @param scanFactory provides the filter for the paths to scan
	 * @param session     command arguments and repository instances
	 * @param progress    progress of the initialization
	 * @return instance able to scan the working tree
	 */
	@SneakyThrows
	static public WorkingTreeScanner createWithFlags(
		@NotNull final ScanFactory scanFactory,
		@NotNull final RepoSession session,
		@NotNull final CancelFlag progress,
		final boolean completeScan,
		final boolean evaluateLfsLocks
	) {
		try {
			if (false) throw (IOException) null;
			// A null index cache is turned into a NorteRexException, so a scanner is never built
			// without an index.
			final IndexCache cache = session.getRepository().getIndex(true);
			if (cache == null) {
				throw new NorteRexException("Repository has no Index.");
			}
			final DirCacheIndex index = cache.getIndex();
			
			final WorkingTreeScanner wts = openWithFlags(index, session, completeScan, evaluateLfsLocks);
			
			// The filter is built with the scanner's own ignoreCase and stored as trackedFiles;
			// scan checks that its filter argument equals it, so callers must pass this same
			// filter to scan.
			wts.initialize(new ScanPathFilter(scanFactory.getPaths(), wts.ignoreCase), session, progress, session.getStatusCache());

			return wts;
		} catch (IOException e) {
			// IOExceptions are wrapped; @SneakyThrows lets the checked NorteRexException leave
			// without a throws clause.
			throw new NorteRexException(e);
		}
	}

	@Nullable
	static public File getExcludesFile(@NotNull File workingTree, @NotNull StoredConfig cfg, @NotNull org.eclipse.jgit.util.FS fileSystem) {
		// Resolves core.excludesfile: "~/x" becomes home/x; "~other/x" becomes a sibling of the
		// home directory named other, with "/x" appended, for example home /home/me gives
		// /home/other/x; it returns null when the home directory has no parent. A value of
		// "~other" without a slash falls through to the plain-path branch. The returned file may
		// not exist.
		String excludesfile = cfg.getString(ConfigConstants.CONFIG_CORE_SECTION, null, ConfigConstants.CONFIG_KEY_EXCLUDESFILE);
		if (excludesfile != null) {
			if (excludesfile.startsWith("~/")) {
				return new File(getHomeDir(fileSystem), excludesfile.substring(2));
			} else if (excludesfile.startsWith("~") && excludesfile.contains("/")) {
				String user = excludesfile.substring(1, excludesfile.indexOf("/"));
				File parent = getHomeDir(fileSystem).getParentFile();
				return parent == null ? null : new File(new File(parent, user), excludesfile.substring(excludesfile.indexOf("/")));
			} else {
				File f = new File(excludesfile);
				if (f.isAbsolute()) {
					return f;
				}
				// relative path which is relative to the working tree
				return new File(workingTree, excludesfile);
			}
		}
        // Without the config key, $XDG_CONFIG_HOME/git/ignore is used when that variable is set,
        // otherwise home/.config/git/ignore.
        final String xdgConfigHome = System.getenv("XDG_CONFIG_HOME");
        if (xdgConfigHome != null)
            return new File(xdgConfigHome, "git/ignore");
        return new File(getHomeDir(fileSystem), ".config/git/ignore");
	}

	/**
	 * Returns early unless gitDir/lfs/objects is a directory with at least one child; only then is
	 * the index refreshed through IndexUpdateCommand.
	 */
	static public void updateLfsObjects(@NotNull GitRepositoryHandle repository, @NotNull GitExecutable executor) {
		final File lfsObjectsDir = new File(repository.getGitDir(), "lfs/objects");
		if (!lfsObjectsDir.isDirectory()) {
			return;
		}

		final String[] children = lfsObjectsDir.list();
		if (children == null || children.length == 0) {
			return;
		}

		logger.info("Updating Git-LFS states");
		// The cast requires the handle to be a FileRepository2; any other handle type throws
		// ClassCastException here.
		new IndexUpdateCommand(new DirectoryRepository(((FileRepository2)repository).getDirectory()), executor).refresh(false);
	}

	/**
	 * Only stores its arguments; trackedFiles, statusSnapshot, lfsState and configSnapshot stay
	 * null until initialize, and excludeRules and pathContext stay null until scan.
	 */
	private WorkingTreeScanner(
		final DirectoryRepository workTree,
		final File gitDir,
		final StatusScanner treeState,
		final boolean ignoreCase,
		final boolean descendUntracked,
		final boolean evaluateLfsLockable,
		ScanOptions filterOptions,
		final boolean sparseCheckoutEnabled,
		@Nullable final Boolean precomposeUnicode,
		final boolean attributesSupported,
		@Nullable final File globalExcludesFile,
		final org.eclipse.jgit.util.FS fileSystem,
		final GitExecutable lfsLockCache,
		final StatusTimer scanTimer) {
		   
		this.workTree = workTree;
		this.gitDir = gitDir;
		this.treeState = treeState;
		this.ignoreCase = ignoreCase;
		this.descendUntracked = descendUntracked;
		this.filterOptions = filterOptions;
		this.sparseCheckoutEnabled = sparseCheckoutEnabled;
		this.precomposeUnicode = precomposeUnicode;
		this.attributesEnabled = attributesSupported;
		this.globalExcludesFile = globalExcludesFile;
		this.fileSystem = fileSystem;
		this.lfsLockCache = lfsLockCache;
		this.scanTimer = scanTimer;
		this.evaluateLfsLockable = evaluateLfsLockable;
	}

	@NotNull
	public ScanPathFilter getTrackedFiles() {
		// Throws IllegalStateException when initialize has not yet completed its index scan.
		ScanPathFilter trackedFiles = this.trackedFiles;
		if (trackedFiles == null) {
			throw new IllegalStateException("@NotNull method must not return null");
		}
		return trackedFiles;
	}

	@NotNull
	public StatusScanner getTreeState() {
		// treeState is final and set by every factory, but it is still checked to keep the
		// @NotNull contract.
		StatusScanner treeState = this.treeState;
		if (treeState == null) {
			throw new IllegalStateException("@NotNull method must not return null");
		}
		return treeState;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	/**
	 * <p>
	 * Scans the index with the given filter and prepares the submodule states and the LFS handling needed by {@link #scan}.
	 * </p>
	 *
	 * @param filter to filter the files for indexing
	 * @throws NorteRexException some system related problem
	 */
	public void initialize(ScanPathFilter filter, RepoSession repoSession, CancelFlag progress, GitConfigReader configReader) throws NorteRexException {
		// read treeState prior to aux status scanning
		GitRepositoryHandle repository = repoSession.getRepository();
		Repository gitRepository = repository.getRepository();

		File workingTree = repository.getWorkTree();

		// The scanner's own work-tree directory serves only as the fallback location for
		// SubmoduleStates.forDirectory.
		File repositoryFile = this.workTree.getDirectory();
		try {
			if (false) throw (IOException) null;
			// The index and HEAD state must be read before submodule and LFS state, because
			// SubmoduleScanContext below wraps the DirCache that this scan fills.
			treeState.scan(filter, ignoreCase, filterOptions.getScanUntracked(), filterOptions.getScanIgnored(), gitRepository, progress, scanTimer);
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
		// Assigned only after the index scan succeeds, so a failed scan leaves trackedFiles unset
		// and getTrackedFiles throws.
		trackedFiles = filter;

		SubmoduleScanContext repoContext = new SubmoduleScanContext(workingTree, fileSystem, repository.getConfig(), DirCacheIndex.wrap(treeState.getDirCache()));
		SubmoduleStates submoduleStates;
		try {
			// A submodule scan failure is logged and replaced by a directory-only state, so
			// initialize still completes.
			submoduleStates = SubmoduleStates.scan(repoContext, true, configReader);
		} catch (NorteRexException ignored) {
			submoduleStates = SubmoduleStates.forDirectory(repositoryFile);
			logger.error(ignored.getMessage());
		}

		// getModifiedPaths, visitPath, reportSubmodule and isReportable all read this snapshot, so
		// they depend on initialize.
		statusSnapshot = SubmoduleStatusSnapshot.create(repoContext, treeState, submoduleStates, ignoreCase);

		StoredConfig config = repository.getConfig();
		this.lfsState = new CleanFilterFactory(workingTree, config, lfsLockCache);
		// Lock data is loaded once per initialize; collectChanges looks up each path's lock in it.
		this.configSnapshot = LfsLockCache.load(repository);
	}

	/**
	 * <p>
	 * Walks the working tree and reports the status of the paths accepted by the filter to the listener.
	 * </p>
	 * @param filter reduces the reported output; must be the filter the scanner was initialized with
	 * @param listener consumer for events
	 * @return the paths that were really scanned
	 */
	@SneakyThrows
	@Nullable
	public ScanState scan(@NotNull ScanPathFilter filter, @NotNull final StatusListener listener) {
		// Enforces the rule that the filter equals the one given to initialize, because the index
		// state was scanned with that filter.
		Assertions.check(trackedFiles.equals(filter));

		if (treeState == null) {
			return null;
		}

		scanTimer.startFileSystemTraversal();
		if (isLogEnabled(false)) {
			logMessage("Starting scanning for " + filter + " (attributesSupported=" + attributesEnabled + ";evaluateLfsLockableState=" + evaluateLfsLockable + ")", false);
		}

		Checks.verify();
		try {
			// info/exclude and info/sparse-checkout are read relative to the admin directory
			// located from the stored gitDir.
			File gitDir = GitRepositoryHandle.findAdminDir(this.gitDir);

			IgnoreRules configExclusion = IgnoreRules.loadFiles(new File(gitDir, Constants.INFO_EXCLUDE), globalExcludesFile, ignoreCase);

			IgnoreRules sparseCheckout;
			if (sparseCheckoutEnabled) {
				// Sparse-checkout rules are loaded with EXCLUDE scope rooted at the repository
				// root, and become the excludeRules2 that decides whether skip-worktree paths are
				// reported.
				sparseCheckout = IgnoreRules.loadFile(new File(gitDir, "info/sparse-checkout"), RuleScope.EXCLUDE, UnixPath.ROOT, null, ignoreCase);
			} else {
				sparseCheckout = null;
			}

			RuleSet attributes = attributesEnabled ? RuleSet.fromDirectory(workTree.getDirectory()) : RuleSet.empty();

			final ScanState scannedFiles = new ScanState();

			final Path path = workTree.getDirectory().toPath();
			// Symbolic links on the root itself are followed; for example, /work linking to
			// /data/work makes the walk run on /data/work with containsSymlinks true, and both
			// paths go to the walker.
			final Path directory = resolveDirectory(path);
			boolean containsSymlinks = !Objects.equals(directory, path);

			final ScanStack stack = new ScanStack(directory, treeState, precomposeUnicode);

			// These fields are rewritten on every scan and read later by isReportable,
			// createReader and getExcludeRules, so those calls give results only after a scan.
			excludeRules = IgnoreFilter.createLocal(directory, configExclusion, ignoreCase);
			pathContext = new HierarchicalRules(directory, attributes);

			final IgnoreFilter sparseRules = sparseCheckout != null ? IgnoreFilter.createEmpty(directory, sparseCheckout) : null;

			// A one-element array lets the walker set cancellation; it is checked only after
			// walkFileTree returns.
			final boolean[] cancelled = new boolean[1];

			// Shared with visitPath, which skips any path already added, so a path reached twice
			// is reported once.
			final HashSet<UnixPath> processed = new HashSet<UnixPath>();

			final TreeWalker visitor = new TreeWalker(this, listener, cancelled, directory, filter, stack, sparseRules, scannedFiles, containsSymlinks, path, processed);

			// No FOLLOW_LINKS option is given, so links inside the tree are visited as links
			// rather than followed, and depth is unbounded.
			Files.walkFileTree(directory, EnumSet.noneOf(FileVisitOption.class), Integer.MAX_VALUE, visitor);

			if (cancelled[0]) {
				throw new OperationCancelledException();
			}

			// Each directory pushed on the stack during the walk must have been popped by the time
			// the walk ends.
			Assertions.check(stack.isEmpty());
			scanTimer.stop();

			if (assertionsEnabled) {
				// check that the scan covers every path that has been reported
				for (UnixPath p : sentPaths) {

					// A reported path outside the scanned roots fails the scan with a message
					// listing the problem path, each scanned root with its depth, and every sent
					// path.
					if (!scannedFiles.isCovered(p)) {
						final StringBuilder m = new StringBuilder();

						m.append("PROBLEM:\n");
						m.append(p.getPath());
						m.append("\n");

						m.append("SCANNED:\n");
						final ScanFactory scanResult = scannedFiles.toResult();
						for (UnixPath p2 : scanResult.getRoots()) {
							m.append(p2);
							m.append(": ");
							m.append(scanResult.depthOf(p2));
							m.append("\n");
						}
						m.append("SENT:\n");
						for (UnixPath p2 : sentPaths) {
							m.append(p2);
							m.append("\n");
						}

						throw new RegistrationException(m.toString());
					}
				}
			}

			return scannedFiles;
		} catch (IOException e) {
			throw new NorteRexException(e);
		}
	}

	public IgnoreFilter getExcludeRules() {
		return excludeRules;
	}

	/**
	 * Tells whether the index scan found outdated stat information.
	 */
	public boolean hasIndexChanges() {
		return treeState.getStatInformationOutdated();
	}

	public StatusTimer getScanTimer() {
		return scanTimer;
	}

	private static final com.miratra.q.core.prop.BooleanProperty ignoreCaseProp = new ScanUntrackedProperty();
	private static final com.miratra.q.core.prop.BooleanProperty fullScanProp = new EvaluateLfsProperty();

	/**
	 * Null unless the status.tracePath system property is set; when null, traceStatus logs
	 * nothing.
	 */
	private static final String tracePath = SystemProps.getStringProperty("status.tracePath", null);
	/**
	 * Defaults to on in debug builds; the core.status.assertions property can override it.
	 */
	public static boolean assertionsEnabled = SystemProps.getBooleanProperty("core.status.assertions", Debug.DEBUG_BUILD);
	private static boolean verbose = false;

	/**
	 * Builds the FileEntry for a non-directory. On Windows the executable bit is always false and
	 * ctime is the creation time. Elsewhere POSIX permissions are read only for non-links, and
	 * only OWNER_EXECUTE counts as executable. A link target is converted through toPathString,
	 * and the type is SYMLINK for links and FILE otherwise.
	 */
	static FileEntry createFileInfo(final Path fullPath, final BasicFileAttributes attributes, UnixPath path, Boolean precompose) throws IOException {
		
		final boolean symLink = attributes.isSymbolicLink();
		final boolean isExecutable;
		final long ctime;

		if (Platform2.isWindows()) {
			isExecutable = false;
			ctime = attributes.creationTime().toMillis();
		} else {
			final Set<PosixFilePermission> permissions = !symLink ? Files.getPosixFilePermissions(fullPath) : null;

			isExecutable = permissions != null && permissions.contains(PosixFilePermission.OWNER_EXECUTE);
			ctime = UnixCtime.readCtime(fullPath, attributes);
		}


		@Nullable final String linkPathStr = symLink ? toPathString(Files.readSymbolicLink(fullPath), precompose) : null;

		final FileSystemEntryType type = symLink ? FileSystemEntryType.SYMLINK : FileSystemEntryType.FILE;
		final long lastModificationTime = attributes.lastModifiedTime().toMillis();
		final long contentSize = attributes.size();
		return new FileEntry(path, fullPath, type, contentSize, lastModificationTime, ctime, linkPathStr, isExecutable);
	}

	/**
	 * Falls back to the user.home system value when the JGit FS knows no home directory.
	 */
	private static File getHomeDir(final org.eclipse.jgit.util.FS fs) {
		final File userHome = fs.userHome();
		return userHome != null ? userHome : new File(SystemProps.userHome);
	}

	static final Logger2 logger = LoggerFactory.getLogger("norterex.status");
	final DirectoryRepository workTree;
	private final File gitDir;
	final boolean ignoreCase;
	/**
	 * Filled only while assertionsEnabled is on, and read by the coverage check in scan.
	 */
	private final Set<UnixPath> sentPaths = new HashSet<UnixPath>();
	/**
	 * Null off macOS, otherwise the core.precomposeunicode setting; passed to ScanStack and to
	 * toPathString.
	 */
	final Boolean precomposeUnicode;
	private final StatusScanner treeState;
	/**
	 * Returns the filter's isIncluded answer for the path; createEntry and createDeletedChange
	 * treat true as ignored.
	 */
	private static boolean isIgnored(final UnixPath path, final boolean directory, final IgnoreFilter rules) throws IOException {
		
		if (logger.isTraceEnabled()) {
			logger.trace("Checking ignore for " + path + " (directory=" + directory + ")");
		}

		return rules.isIncluded(path, directory);
	}

	private static boolean isPathIgnored(@NotNull final UnixPath path, @Nullable final IgnoreFilter rules) throws IOException {
		
		// A null filter counts as a match, so without sparse-checkout rules every skip-worktree
		// path is reported as skipped rather than dropped.
		return rules == null || isIgnored(path, true, rules);
	}

	/**
	 * Returns null when the snapshot has no status for the path. A skip-worktree entry becomes
	 * SKIP_WORKTREE, or null when the sparse rules filter it out. A directory entry turns
	 * NEW_COMMITS or MODIFIED into DIRTY_AND_MODIFIED and anything else into DIRTY. EntryInfo with
	 * GITLINK mode is attached only when a change kind exists and at least one of the index and
	 * head ids is set.
	 */
	@Nullable private static StatusEntry createSubmoduleStatus(final UnixPath path, final StatusScanner iterator, final SubmoduleStatusSnapshot repoStatus, @Nullable final IgnoreFilter excludeRules)
		throws IOException {
		 

		final BlockSplit submoduleStatus = repoStatus.getStatus(path);
		if (submoduleStatus == null) {
			return null;
		}

		final TreeEntry3 headOrIndexEntry = iterator.createFileStatus(path).getPrimary(false);

		final IndexStage stage = headOrIndexEntry != null ? StatusScanner.getIndexChange(headOrIndexEntry) : null;

		final boolean directory = headOrIndexEntry != null && headOrIndexEntry.isDirectory();
		final boolean skipWorktree = headOrIndexEntry != null && headOrIndexEntry.isSkipWorktree();

		final IndexStatusType changeType = (IndexStatusType) submoduleStatus.getFirst();
		SubmoduleStatusType submoduleStatusType = (SubmoduleStatusType) submoduleStatus.getSecond();
		if (skipWorktree) {
			if (!isPathIgnored(path, excludeRules)) {
				return null;
			}
			submoduleStatusType = SubmoduleStatusType.SKIP_WORKTREE;
		} else if (directory) {
			if (submoduleStatusType == SubmoduleStatusType.NEW_COMMITS || submoduleStatusType == SubmoduleStatusType.MODIFIED) {
				submoduleStatusType = SubmoduleStatusType.DIRTY_AND_MODIFIED;
			} else {
				submoduleStatusType = SubmoduleStatusType.DIRTY;
			}
		}

		final ObjectId indexId = headOrIndexEntry != null ? headOrIndexEntry.getIndexId() : null;
		final ObjectId headId = headOrIndexEntry != null ? headOrIndexEntry.getHeadId() : null;
		final EntryInfo entryInfo = changeType != null && (indexId != null || headId != null)
			? new EntryInfo(changeType, indexId, headId, FileMode.GITLINK, stage, directory, skipWorktree)
			: null;

		return new StatusEntry(getEffectivePath(path, headOrIndexEntry), path, entryInfo, submoduleStatusType);
	}

	private static UnixPath getEffectivePath(@NotNull final UnixPath path, @Nullable final TreeEntry3 headOrIndexEntry) {
		
		// Prefers the path stored in the index or HEAD entry and uses the walked path only when
		// there is no entry or the entry has no path.
		return headOrIndexEntry != null && headOrIndexEntry.getPath() != null ? headOrIndexEntry.getPath() : path;
	}

	/**
	 * Classifies a directory path as SKIPPED, TRACKED, MISSING, IGNORED or UNTRACKED, or returns
	 * null to stop descent without a root event.
	 */
	@Nullable private static StatusEntry5 createEntry(final UnixPath path, final boolean descendUntracked, final DirectoryRepository workTree, final StatusScanner iterator,
		final IgnoreFilter excludeRules, final SubmoduleStatusSnapshot repoStatus, final org.eclipse.jgit.util.FS fileSystem) throws IOException {
		TreeEntry3 headOrIndexEntry = iterator.createFileStatus(path).getPrimary(true);
		// The entry is kept only when it has neither an index id nor a head id; any entry carrying
		// an object id is dropped here.
		if (headOrIndexEntry != null && (headOrIndexEntry.getIndexId() != null || headOrIndexEntry.getHeadId() != null)) {
			headOrIndexEntry = null;
		}

		final FileStatus6 status;
		if (headOrIndexEntry != null && headOrIndexEntry.isSkipWorktree()) {
			status = FileStatus6.SKIPPED;
		} else if (!descendUntracked) {
			// When not descending into untracked content, a directory without tracked content is
			// dropped unless the snapshot has submodule sub-paths below it, and a directory with
			// tracked content becomes MISSING.
			if (!hasTrackedContent(path, iterator, null)) {
				if (repoStatus.getSubPaths(path).isEmpty()) {
					return null;
				}
				status = FileStatus6.TRACKED;
			} else {
				status = FileStatus6.MISSING;
			}
		} else if (!path.isRoot() && !hasTrackedContent(path, iterator, repoStatus)) {
			if (isIgnored(path, true, excludeRules)) {
				status = FileStatus6.IGNORED;
			} else {
				// A nested repository whose HEAD can be resolved returns null, and processEntry
				// then reports it as an uninitialized submodule.
				if (isValidRepository(workTree.resolve(path), fileSystem)) {
					return null;
				}

				// Because entries with any id were cleared above, a remaining entry here has both
				// ids null and yields TRACKED; no entry yields UNTRACKED.
				if (headOrIndexEntry != null && (headOrIndexEntry.getIndexId() != null || headOrIndexEntry.getHeadId() == null)) {
					status = FileStatus6.TRACKED;
				} else {
					status = FileStatus6.UNTRACKED;
				}
			}
		} else {
			status = FileStatus6.TRACKED;
		}
		return new StatusEntry5(getEffectivePath(path, headOrIndexEntry), path, status);
	}

	private static boolean hasTrackedContent(@NotNull final UnixPath path, @NotNull final StatusScanner iterator, @Nullable final SubmoduleStatusSnapshot repoStatus) {
		
		// getPrimary(true) is used, as in createEntry; no entry means no tracked content.
		final TreeEntry3 headOrIndexEntry = iterator.createFileStatus(path).getPrimary(true);
		if (headOrIndexEntry == null) {
			return false;
		}

		// An entry counts as tracked content only if it is conflicted or has submodule sub-paths;
		// without a SubmoduleStatusSnapshot only the conflict counts.
		return headOrIndexEntry.isConflicted() || (repoStatus != null && repoStatus.getSubPaths(path).size() > 0);
	}


	/**
	 * Produces the change records for one path: the entry for the path itself comes first,
	 * followed by MISSING records for removed entries in the same parent directory when the path
	 * itself was added.
	 */
	@NotNull private static List<ChangedFile> collectChanges(@NotNull final UnixPath path, @NotNull final FileNode file, @Nullable final TreeEntry3 headOrIndexEntry,
		@Nullable final List<TreeEntry3> allEntries, @NotNull final StatusScanner iterator, @NotNull final IgnoreFilter excludeRules, @Nullable final IgnoreFilter excludeRules2,
		@NotNull final HierarchicalRules pathContext, @NotNull final CleanFilterFactory lfsHandling, @NotNull final LfsLockCache configStates, final boolean containsLocks,
		@NotNull final CancelFlag progress) throws IOException, NorteRexException {
		 

		// Without an entry or object id, the only possible record is an untracked or ignored file,
		// and none at all when the file does not exist.
		if (headOrIndexEntry == null || getObjectId(headOrIndexEntry) == null) {
			final ChangedFile deletedChange = createDeletedChange(path, file, excludeRules, path, false);
			final List<ChangedFile> $result = deletedChange != null ? Collections.singletonList(deletedChange) : Collections.<ChangedFile>emptyList();
			if ($result == null) {
				throw new IllegalStateException("@NotNull method must not return null");
			}
			return $result;
		}

		// The HEAD mode wins over the index mode; with neither, the path is again treated as an
		// untracked or ignored file, flagged when other entries were supplied.
		final FileMode headOrIndexMode = headOrIndexEntry.getHeadMode() != null ? headOrIndexEntry.getHeadMode() : headOrIndexEntry.getIndexMode();
		if (headOrIndexMode == null) {
			final ChangedFile deletedChange = createDeletedChange(path, file, excludeRules, path, allEntries != null);
			final List<ChangedFile> $result = deletedChange != null ? Collections.singletonList(deletedChange) : Collections.<ChangedFile>emptyList();
			if ($result == null) {
				throw new IllegalStateException("@NotNull method must not return null");
			}
			return $result;
		}

		final ObjectId indexId = headOrIndexEntry.getIndexId();
		final ObjectId headId = headOrIndexEntry.getHeadId();
		if (indexId == null && headId == null) {
			throw new RegistrationException(headOrIndexEntry.getPath().toString());
		}

		// Among the supplied entries, the one whose path equals the walked path exactly is used
		// for the change kind, flags and effective path; otherwise the given entry is used.
		TreeEntry3 directEntry = headOrIndexEntry;
		if (allEntries != null) {
			for (TreeEntry3 entry : allEntries) {
				if (path.equals(entry.getPath())) {
					directEntry = entry;
					break;
				}
			}
		}

		final IndexStatusType changeType = StatusScanner.getChangeKind(directEntry);
		if (changeType == null) {
			throw new RegistrationException(directEntry.getPath().toString());
		}

		final UnixPath pathToUse = getEffectivePath(path, directEntry);
		final boolean directory = directEntry.isDirectory();
		final boolean skipWorktree = directEntry.isSkipWorktree();

		final EntryInfo entryInfo = new EntryInfo(changeType, indexId, headId, headOrIndexMode, StatusScanner.getIndexChange(directEntry), directory, skipWorktree);

		final LfsLock lock = configStates.getLock(pathToUse);
		// Lockable is true only when lock evaluation is on and the attributes mark the path
		// lockable; with no lock and not lockable, the shared EMPTY state is used.
		boolean ignored = containsLocks && pathContext.isLockable(pathToUse);
		final LfsLockState settings = !ignored && lock == null ? LfsLockState.EMPTY : new LfsLockState(lock, ignored);

		// For an absent file, or a directory where the entry expects a file, the order of checks
		// is: skip-worktree (dropped or SKIPPED), directory entry (ASSUME_UNCHANGED), REMOVED, and
		// otherwise MISSING; size and modification time are reported as 0.
		if (!file.exists() || file.getType() == FileSystemEntryType.DIR) {
			final FileStatusType s;
			if (skipWorktree) {
				if (!isPathIgnored(path, excludeRules2)) {
					final List<ChangedFile> $result = Collections.emptyList();
					if ($result == null) {
						throw new IllegalStateException("@NotNull method must not return null");
					}
					return $result;
				} else {
					s = FileStatusType.SKIPPED;
				}
			} else if (directory) {
				s = FileStatusType.ASSUME_UNCHANGED;
			} else {
				if (changeType == IndexStatusType.REMOVED) {
					s = FileStatusType.REMOVED;
				} else {
					s = FileStatusType.MISSING;
				}
			}
			final StatusFlags statusFlags = new StatusFlags(s, false, false, false, false);
			final List<ChangedFile> $result = Collections.singletonList(new ChangedFile(pathToUse, path, false, false, entryInfo, statusFlags, settings, ignored, 0, 0));
			if ($result == null) {
				throw new IllegalStateException("@NotNull method must not return null");
			}
			return $result;
		}

		final FileStatusType statusEntry;
		final FileModification modification;
		if (!skipWorktree) {
			// The blob reader applies the attribute rules and LFS clean filter, so content is
			// compared in the form stored in the index.
			final FileEntryView fileEntryView = new FileEntryView(file, FileBlobSourceFactory.createReader(path, Assertions.checkNotNull(file.getPath()), pathContext, lfsHandling));
			modification = iterator.getModification(directEntry, fileEntryView, progress);

			// A missing LFS object marks the file FAILED, taking precedence over a REMOVED change
			// kind.
			if (modification != null && modification.isLfsMissing()) {
				statusEntry = FileStatusType.FAILED;
			} else if (changeType == IndexStatusType.REMOVED) {
				statusEntry = FileStatusType.DELETED;
			} else if (directory) {
				final FileModification modificatio2n = modification;
				if (modificatio2n == null) {
					statusEntry = FileStatusType.ASSUME_UNCHANGED;
				} else {
					statusEntry = FileStatusType.ASSUME_UNCHANGED;
				}
			} else {
				// Stale stat data alone (a copied tree, a file just moved in the index) is no change
				// of the working tree: the file is unchanged or staged as its index entry says.
				if (modification == null || !modification.isStageableChange()) {
					if (changeType == IndexStatusType.UNCHANGED) {
						statusEntry = FileStatusType.UNCHANGED;
					} else if (changeType == IndexStatusType.CONFLICTED) {
						statusEntry = FileStatusType.CONFLICT;
					} else {
						statusEntry = FileStatusType.STAGED;
					}
				} else {
					statusEntry = modification.isStageableChange() ? FileStatusType.MODIFIED : FileStatusType.UNCHANGED;
				}
			}
		} else {
			statusEntry = FileStatusType.SKIPPED;
			modification = null;
		}

		// Without a modification result, all four change flags are false.
		final boolean indexChange = modification != null ? modification.hasIndexChange() : false;
		final boolean workTreeChange = modification != null ? modification.hasWorkTreeChange() : false;
		final boolean modeChange = modification != null ? modification.hasModeChange() : false;
		final boolean contentChange = modification != null ? modification.hasContentChange() : false;
		final StatusFlags statusFlags = new StatusFlags(statusEntry, indexChange, workTreeChange, modeChange, contentChange);

		final List<ChangedFile> result = new ArrayList<ChangedFile>();

		boolean nonChildBeforeCaseVariant = false;
		if (allEntries != null) {
			for (TreeEntry3 entry : allEntries) {

				final IndexStatusType childChangeType = StatusScanner.getChangeKind(entry);
				UnixPath childPath = entry.getPath();

				// For example, if the path is ADDED and another entry in the same directory is
				// REMOVED, that entry gets its own MISSING record using this path's index id; any
				// other differing entry sets the flag true. Later entries overwrite earlier ones,
				// so the flag reflects the last differing entry.
				if (!path.equals(childPath)) {
					if (path.requireParent().equals(childPath.requireParent())) {
						if (changeType == IndexStatusType.ADDED && childChangeType == IndexStatusType.REMOVED) {
							final ObjectId childIdx = getObjectId(entry);
							final FileMode childIndexMode = entry.getHeadMode() != null ? entry.getHeadMode() : entry.getIndexMode();
							final StatusFlags statusFlags2 = new StatusFlags(FileStatusType.MISSING, false, false, false, false);
							final EntryInfo childEntryInfo
								= new EntryInfo(Assertions.checkNotNull(childChangeType), indexId, childIdx, childIndexMode, StatusScanner.getIndexChange(entry), false, skipWorktree);

							{
								nonChildBeforeCaseVariant = false;
								result.add(new ChangedFile(childPath, childPath, false, false, childEntryInfo, statusFlags2, settings, ignored, 0, 0));
							}

						} else {
							nonChildBeforeCaseVariant = true;
						}
					} else {
						nonChildBeforeCaseVariant = true;
					}
				}
			}
		}
		// Inserted at index 0 so the path's own record is always delivered before the extra
		// MISSING records; only this record carries the real size and modification time.
		result.add(0, new ChangedFile(pathToUse, path, file.exists(), nonChildBeforeCaseVariant, entryInfo, statusFlags, settings, ignored, file.getSize(), file.getLastModified()));
		if (result == null) {
			throw new IllegalStateException("@NotNull method must not return null");
		}
		return result;
	}

	private static ObjectId getObjectId(@NotNull final TreeEntry3 headOrIndexEntry) {
		
		// Prefers the HEAD id, so an entry with only an index id still counts as having an object.
		return headOrIndexEntry.getHeadId() != null ? headOrIndexEntry.getHeadId() : headOrIndexEntry.getIndexId();
	}

	@Nullable private static ChangedFile createDeletedChange(@NotNull final UnixPath path, @NotNull final FileNode file, @NotNull final IgnoreFilter excludeRules, @NotNull final UnixPath pathToUse,
		final boolean nonChildVariants) throws IOException {
		 
		// Returns null when no file exists, so callers produce no record at all for a path absent
		// from both disk and index.
		if (!file.exists()) {
			return null;
		}

		// A present file without an index entry is IGNORED when the exclude rules match it,
		// otherwise UNTRACKED, and carries no entry info and no lock state.
		final FileStatusType status = isIgnored(path, false, excludeRules) ? FileStatusType.IGNORED : FileStatusType.UNTRACKED;

		return new ChangedFile(pathToUse, path, true, nonChildVariants, null, new StatusFlags(status, false, false, false, false), LfsLockState.EMPTY, false, file.getSize(), file.getLastModified());
	}

	/**
	 * Follows a chain of links, resolving relative targets against the link's parent; for example,
	 * /a/wt pointing to ../b/wt yields /a/../b/wt, which is not normalized. The final path must be
	 * a directory.
	 */
	private static Path resolveDirectory(Path path) throws IOException, NorteRexException {
		while (Files.isSymbolicLink(path)) {
			Path linkPath = Files.readSymbolicLink(path);

			if (!linkPath.isAbsolute()) {
				linkPath = path.getParent().resolve(linkPath);
			}
			path = linkPath;
		}

		if (!Files.isDirectory(path)) {
			throw new NorteRexException("Path '" + path + "' is not directory.");
		}
		return path;
	}

	/**
	 * True only when an admin directory is found, the path is a repository directory and opening
	 * it then resolving HEAD throws nothing; the resolved value itself is not checked.
	 */
	private static boolean isValidRepository(File workTreeFile, org.eclipse.jgit.util.FS fs) {
		if (GitRepositoryHandle.findAdminDir(workTreeFile) == null) {
			return false;
		}

		if (!GitRepositoryHandle.isRepositoryDir(workTreeFile, fs)) {
			return false;
		}

		try (Repository repository = GitRepositoryHandle.open(workTreeFile, fs)) {
			repository.resolve(Constants.HEAD);
			return true;
		} catch (IOException ex) {
		} catch (NorteRexException ignored) {
		}

		return false;
	}

	static Path relocatePath(final Path node, final Path originalDir, Path targetDir) throws IOException {

		// Maps a node to the same relative place under another root; for example,
		// /data/wt/src/A.java with original /data/wt and target /home/wt becomes
		// /home/wt/src/A.java. With assertions on, both must resolve to the same real file unless
		// the file has vanished.
		final Path target = targetDir.resolve(originalDir.relativize(node));
		if (assertionsEnabled) {
			try {
				Assertions.check(target.toRealPath().equals(node.toRealPath()));
			} catch (final NoSuchFileException ignored) {
			}
		}
		return target;
	}

	static String toPathString(final Path node, final Boolean precompose) {
	
		final String result = node.toString();
		// Only an explicit FALSE decomposes the string; null (off macOS) and TRUE leave it as it
		// is.
		if (Boolean.FALSE.equals(precompose)) {
			return Normalization.decomposeExceptCjk(result);
		}

		return result;
	}

	/**
	 * Verbose mode logs at info level; otherwise the flag chooses debug or trace.
	 */
	private static void logMessage(String message, boolean isDebugLevel) {
		if (verbose) {
			logger.info(message);
		} else if (isDebugLevel) {
			logger.debug(message);
		} else {
			logger.trace(message);
		}
	}

	/**
	 * Must match logMessage's level choice so the message string is built only when it will be
	 * written.
	 */
	private static boolean isLogEnabled(boolean isDebugLevel) {
		if (verbose) {
			return true;
		}

		return isDebugLevel ? logger.isDebugEnabled() : logger.isTraceEnabled();
	}

	/**
	 * Requires initialize; collects the paths whose snapshot status exists and differs from
	 * UNCHANGED.
	 */
	public Set getModifiedPaths() {
		Set res = new HashSet();
		for (UnixPath paths: (Set<UnixPath>) statusSnapshot.getPaths()) {
			BlockSplit statusOfPath = statusSnapshot.getStatus(paths);

			if (statusOfPath != null && statusOfPath.getSecond() != SubmoduleStatusType.UNCHANGED) {
				res.add(paths);
			}
		}

		return res;
	}

	@NotNull BlobIdComputer getIndexInfo() {
		// Supplied by the index scan; the IllegalStateException marks a scanner whose index state
		// supplied no converter.
		BlobIdComputer result = treeState.getAutocrlfConverter();
		if (result == null) {
			throw new IllegalStateException("@NotNull method must not return null");
		}
		return result;
	}

	@NotNull FileBlobSourceFactory createReader(long blobId) {
		// Depends on pathContext and lfsState, so it works only after both initialize and scan
		// have run.
		FileBlobSourceFactory result = FileBlobSourceFactory.create(workTree.getDirectory(), pathContext, blobId, attributesEnabled, lfsState);
		if (result == null) {
			throw new IllegalStateException("@NotNull method must not return null");
		}
		return result;
	}

	private final boolean descendUntracked;
    private final ScanOptions filterOptions;
    private final boolean attributesEnabled;
	private final GitExecutable lfsLockCache;
	private final boolean sparseCheckoutEnabled;
	private final StatusTimer scanTimer;
	final org.eclipse.jgit.util.FS fileSystem;
	/**
	 * The filter given to initialize; scan compares its argument with it.
	 */
	private ScanPathFilter trackedFiles;
	private File globalExcludesFile;
	SubmoduleStatusSnapshot statusSnapshot;
	private LfsLockCache configSnapshot;
	private CleanFilterFactory lfsState;
	private final boolean evaluateLfsLockable;

	/**
	 * Written by each scan and read by isReportable and getExcludeRules.
	 */
	IgnoreFilter excludeRules;
	HierarchicalRules pathContext;


	/**
	 * Walks index tree entries rather than the disk, recursing through directory children. Each
	 * entry is marked with setIgnored(true) after it is checked as unmodified. Files are reported
	 * with a MissingEntry standing for no disk file, and submodules through reportSubmodule. Only
	 * when the parent's level is null or EMPTY are reported paths recorded as scanned.
	 */
	void visitPath(@NotNull final UnixPath parentsPath, @Nullable final DepthLevel parentsLevel, @NotNull final TreeEntry3 currentFile, @NotNull final StatusListener listener,
		@NotNull final IgnoreFilter excludeRules, @Nullable final IgnoreFilter excludeRules2, final HierarchicalRules pathContext, final ScanPathFilter cover,
		final ScanState scannedFiles, @NotNull final Set<UnixPath> processed) throws IOException, NorteRexException {
		 
		Assertions.check(!currentFile.isModified());

		currentFile.setIgnored(true);

		// The path is rebuilt from the parent path and the entry's name, so it follows the walked
		// parent rather than the entry's stored path.
		final UnixPath currentPath = UnixPath.child(parentsPath, currentFile.getPath().getName());
		if (!processed.add(currentPath)) {
			return;
		}

		boolean rootOrChangedOrWorktree = parentsLevel == null || parentsLevel == DepthLevel.EMPTY;

		if (currentFile.getType() == TreeEntryType.file) {
			if (cover.accepts(currentPath, true)) {
				reportEntries(currentPath, new MissingEntry(currentPath, FileSystemEntryType.FILE), currentFile, null, excludeRules, excludeRules2, pathContext,
					rootOrChangedOrWorktree ? scannedFiles : null, listener);
			}
			return;
		} else if (currentFile.getType() == TreeEntryType.submodule) {
			if (cover.accepts(currentPath, true)) {
				reportSubmodule(currentPath, excludeRules2, rootOrChangedOrWorktree ? scannedFiles : null, listener);
			}
			return;
		}

		final DepthLevel currentDepth = cover.depthFor(currentPath, false);
		// Directories neither accepted by the filter nor given a depth are skipped together with
		// their whole subtree.
		if (!cover.accepts(currentPath) && currentDepth == null) {
			return;
		}

		boolean included = true;
		if (currentDepth != null) {
			// Passes false as visitCoverPaths, so createEntry classifies without descending into
			// untracked content.
			included = processEntry(currentPath, currentDepth, excludeRules, excludeRules2, statusSnapshot, false, workTree, fileSystem, scannedFiles, listener);
		}

		if (included) {
			for (TreeEntry3 e : currentFile.getChildren()) {
				visitPath(currentPath, currentDepth, e, listener, excludeRules, excludeRules2, pathContext, cover, scannedFiles, processed);
			}
		}
	}

	boolean processEntry(@NotNull final UnixPath parentsPath, @NotNull final DepthLevel level, @NotNull final IgnoreFilter excludeRules, @Nullable final IgnoreFilter excludeRules2,
		@NotNull final SubmoduleStatusSnapshot repoStatus, final boolean visitCoverPaths, final DirectoryRepository workTree, final org.eclipse.jgit.util.FS fileSystem,
		final ScanState scannedFiles, @NotNull final StatusListener listener) throws IOException {
		 

		// visitCoverPaths is passed as createEntry's descendUntracked; null means no status, and a
		// nested repository found there is reported as an uninitialized submodule with EMPTY
		// depth.
		final StatusEntry5 combinedStatus = createEntry(parentsPath, visitCoverPaths, workTree, treeState, excludeRules, repoStatus, fileSystem);
		if (combinedStatus == null) {
			if (isValidRepository(workTree.resolve(parentsPath), fileSystem)) {
				listener.onStatus(new StatusEntry(parentsPath, parentsPath, null, SubmoduleStatusType.UNINITIALIZED));
				scannedFiles.setStatus(parentsPath, DepthLevel.EMPTY);
			}
			return false;
		}

		final FileStatus6 status = combinedStatus.getStatus();
		// Skipped paths filtered out by the sparse rules stop without any listener event.
		if (status == FileStatus6.SKIPPED && !isPathIgnored(parentsPath, excludeRules2)) {
			logMessage(" ... is skipped.", false);
			return false;
		}
		// The root event is sent before the ignored and untracked checks, so the listener also
		// sees directories that are not entered.
		listener.onRoot(combinedStatus, level);
		if (status == FileStatus6.IGNORED) {
			logMessage(" ... is ignored.", false);
			scannedFiles.setStatus(parentsPath, DepthLevel.EMPTY);
			return false;
		}
		// Uses the scanner's descendUntracked field, not the visitCoverPaths argument.
		if (status == FileStatus6.UNTRACKED && !descendUntracked) {
			logMessage(" ... is untracked, but not descending into untracked.", false);
			scannedFiles.setStatus(parentsPath, DepthLevel.EMPTY);
			return false;
		}

		// Only a directory that is entered gets the requested depth; the refusals above record
		// EMPTY.
		scannedFiles.setStatus(parentsPath, level);

		return true;
	}

	final void reportEntries(final UnixPath path, final FileNode file, final TreeEntry3 headOrIndexEntry, @Nullable final List<TreeEntry3> allEntries,
		@NotNull final IgnoreFilter excludeRules, @Nullable final IgnoreFilter excludeRules2, final HierarchicalRules pathContext, @Nullable final ScanState scannedFiles,
		@NotNull final StatusListener listener) throws IOException, NorteRexException {
		

		// The listener is also passed as the cancel flag for content comparison in collectChanges.
		List<ChangedFile> $result = collectChanges(path, file, headOrIndexEntry, allEntries, treeState, excludeRules, excludeRules2, pathContext, lfsState, configSnapshot, evaluateLfsLockable,
			listener);
		for (ChangedFile changedFile : $result) {
			listener.onEntry(changedFile);

			final UnixPath currentPath = changedFile.getPath();
			// A null ScanState means the caller wants the records sent but not counted as scanned.
			if (scannedFiles != null) {
				scannedFiles.addFile(currentPath);
			}
			if (assertionsEnabled) {
				sentPaths.add(currentPath);
			}
		}
	}

	void reportSubmodule(@NotNull final UnixPath parentsPath, @Nullable final IgnoreFilter excludeRules, @Nullable final ScanState scannedFiles,
		@NotNull final StatusListener listener) throws IOException {
		 
		// A null status sends nothing, yet the path is still recorded as scanned when a ScanState
		// is given.
		final StatusEntry submoduleStatus = createSubmoduleStatus(parentsPath, treeState, statusSnapshot, excludeRules);

		if (isLogEnabled(false)) {
			logMessage(" Submodule status for " + parentsPath + " is " + submoduleStatus, false);
		}

		if (submoduleStatus != null) {
			traceStatus(submoduleStatus, workTree);
			listener.onStatus(submoduleStatus);
		}

		if (scannedFiles != null) {
			scannedFiles.addFile(parentsPath);
		}
	}

	private static void traceStatus(StatusEntry submoduleStatus, DirectoryRepository workTree) {
		if (tracePath == null) {
			return;
		}
		// Case-insensitive suffix match of the traced path against the worktree or head path;
		// matches are logged at info level.
		if (LowerCaseCache.toLower(submoduleStatus.getWorktree().getPath()).endsWith(tracePath.toLowerCase()) || LowerCaseCache
			.toLower(submoduleStatus.getHead().getPath()).endsWith(tracePath.toLowerCase())) {
			logger.info("trace: " + submoduleStatus.toString() + " (" + workTree.getDirectory() + ")");
		}
	}

	boolean isReportable(UnixPath path) throws IOException {
		// false if there is no entry for the path or if it is skipped or ignored
		StatusEntry5 statusEntry = createEntry(path, true, this.workTree, this.treeState, this.excludeRules, this.statusSnapshot, fileSystem);

		FileStatus6 fileStatus = statusEntry != null ? statusEntry.getStatus() : null;
		return fileStatus != null && fileStatus != FileStatus6.SKIPPED && fileStatus != FileStatus6.IGNORED;
	}
}
