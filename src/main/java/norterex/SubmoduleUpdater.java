/*
 * Updates the submodules of a working tree, covering both those listed in the Git submodule config
 * and those found by the worktree state scan (SVN-backed ones). The openSubmodules factory scans a
 * repository once to record which submodules count as modified, whether any are uninitialized, and
 * whether the repository has an SVN remote. updateSubmodules then walks both sets: Git entries go
 * through updateGitSubmodule (fetch, checkout, fast-forward of a tracking branch) and SVN entries
 * through initializeSubmodule (auto-init or wizard). Each yields a child updater that recurses the
 * same way. Every environment taken from the ClientEnvironmentCache is handed back with release in
 * a finally block, and depth counts nesting so that deeper initialization can be gated.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubmoduleUpdater
{
	private static final Logger2 log = LoggerFactory.getLogger("norterex.submodule");

	private static final boolean useGitSubmoduleUpdate = new SubmoduleUseGitUpdateProp().getValue();
	/**
	 * Read on each use in updateGitSubmodule; it allows initializing submodules below the top
	 * nesting level.
	 */
	private static final com.miratra.q.core.prop.BooleanProperty initAllowed = new SubmoduleInitRecursiveProp();

	/**
	 * Parsed once at class load; a missing or unrecognized property value is logged and falls back
	 * to completelyWithTags.
	 */
	public static final AutoInitType defaultAutoInit = parseAutoInitType(SystemProps.getStringProperty("submoduleUpdate.svnAutoInit", null));

	/*
	 * Determines the Git layout of an SVN submodule. Returns a pair of (primary location, optional secondary location)
	 * and whether the head of the submodule location already names a branch, or null if the submodule can't be resolved.
	 */
	public static @Nullable BlockSplit resolveLayout(final Changeset m, final @Nullable SvnLocation target, final ClientConfig config, final DialogParent dialogParent) throws NorteRexException
	{
		// Guard against the SWT thread, since the rest of the method blocks on repository scans
		// and synchronous error dialogs.
		UiThread.checkNoSwtThread();

		final File repoDir = m.getRoot().getDirectory();
		final File gitDir = GitRepositoryHandle.findAdminDir(repoDir);

		final org.eclipse.jgit.util.FS fs = config.getGitExecutable().getFs();

		// Scans the index from the on-disk dir cache rather than an open repository environment,
		// so no environment has to be acquired or released here.
		final SubmoduleStates submoduleStates = SubmoduleStates.scan(
				new SubmoduleScanContext(repoDir, fs, null, GitRepositoryHandle.loadDirCache(gitDir, fs).getIndex()),
				false,
				new CachingGitConfigReader(config)
				);
		final SubmoduleLocation location = submoduleStates.getLocation(m.getRepoPath());
		if (location == null)
		{
			Dialogs.showErrorSync(
					SubmoduleLabels.getInitializeSubmoduleText(),
					"Submodule for '" + PathUtils2.toRelativeString(m.getRepoPath()) + "' not found.",
					".gitsvnextmodules does not contain information for the submodule.",
					false, dialogParent
					);
			return null;
		}

		// An explicit target overrides the commit location recorded for the submodule.
		final SvnLocation svn = target != null ? target : location.getCommit();
		final BaseTree head = location.getHead();

		final UnixPath path = location.getPath();

		final RepoLocation git;
		final RepoLocation svn2;
		final boolean gitUsed;

		// With a branches pattern, the head already describes a branch layout, so no server-side
		// detection is needed. The second location is the submodule path appended to the SVN
		// target, starting from the initial tree.
		if (head.getBranchesPattern() != null)
		{
			git = new RepoLocation(svn, head, svn.getTarget());
			svn2 = new RepoLocation(relocate(svn, path), BaseTree.INITIAL, svn.getTarget());
			gitUsed = true;
		}
		else
		{
			final SvnRepositoryLayout layout;
			try
			{
				if (false) throw (GitException) null;
				// Asks the SVN server for the layout; a target that is a file yields an error
				// dialog and a null result instead of a layout.
				layout = SvnRepositoryLayout.detect(svn, config.getSvnOptions());
			}
			catch (final ServerSideFileException ignore)
			{
				Dialogs.showErrorSync(
						SubmoduleLabels.getInitializeSubmoduleText(),
						"File external can't be converted to Git submodule.",
						"'" + svn.getTarget().toDecodedString() + "' points to a file in the SVN repository.",
						false, dialogParent
						);
				return null;
			}
			catch (final GitException ex)
			{
				throw ExceptionMapper.toUserError(ex);
			}

			// Detection may find no secondary location, in which case the second element of the
			// pair is null.
			if (layout.getSecondaryLocation() != null)
			{
				git = new RepoLocation(layout.getSecondaryLocation(), layout.getSecondaryRefs(), svn.getTarget());
			}
			else
			{
				git = null;
			}

			svn2 = new RepoLocation(layout.getLocation(), layout.getRefs(), svn.getTarget());
			gitUsed = false;
		}

		// Result shape: first is a pair (primary, optional secondary), second is the gitUsed flag;
		// initializeSubmodule unpacks it in that order.
		return new BlockSplit(new BlockSplit(svn2, git), gitUsed);
	}

	/**
	 * The recursive flag becomes openSubmodules' forceUpdate, which keeps the branch callback even
	 * when initializing new submodules is switched off in config, and is stored as
	 * updateFromParent.
	 */
	public static @NotNull SubmoduleUpdater create(final @NotNull RepositoryRoot repo, final boolean recursive, final @Nullable AutoInitType autoInit, final @NotNull ClientEnvironmentCache la, final @Nullable BranchCallback broker) throws NorteRexException
	{
		return openSubmodules(repo, recursive, autoInit, la, broker, 0);
	}

	/**
	 * Updates the given submodules of the repository, or with null all modified ones; forceUpdate
	 * also updates submodules that Git would not initialize itself.
	 */
	public static void update(final @NotNull RepositoryRoot repo, final @NotNull ClientEnvironmentCache la, final @Nullable Collection<UnixPath> relevantSubmodules, final boolean updateModified, final SubmoduleRecursionMode recursionMode, final boolean forceUpdate, final @NotNull OutputLineSink out, final @NotNull PathChangeListener changeListener, final @Nullable BranchCallback broker, final @NotNull ProgressMonitor progress, final @NotNull CancelToken cancelToken) throws NorteRexException
	{
		// forceUpdate is passed as create's recursive argument, so it both keeps the callback and
		// marks child updaters as updateFromParent.
		final SubmoduleUpdater updater = create(repo, forceUpdate, null, la, broker);
		updateSubmodulesFor(updater, relevantSubmodules, updateModified, recursionMode, out.getOutputMode(), changeListener, progress, cancelToken);
	}

	public static void updateSubmodulesOf(final @Nullable Collection<UnixPath> relevantSubmodules, final @Nullable BranchCallback broker, final @NotNull ClientEnvironment repoEnv, final @NotNull CommandListener out, final @NotNull PathChangeListener changeListener, final @NotNull TextSink status, final @NotNull CancelToken cancelToken) throws NorteRexException
	{
		final SubmoduleUpdater updater = create(repoEnv.getRepository(), true, null, ClientEnvironmentCache.forEnvironment(repoEnv), broker);
		// Top-level call with recursion on and skipModifiedSubmodules false, so even modified
		// submodules at this level are checked out; nested calls always pass true.
		updater.updateSubmodules(relevantSubmodules, true, SubmoduleRecursionMode.on, false, changeListener, out, status, cancelToken);
	}

	/**
	 * A null updater is a no-op. updateModified is passed through as allowRecursion, and modified
	 * submodules are skipped for checkout.
	 */
	public static void updateSubmodulesFor(final @Nullable SubmoduleUpdater updater, final @Nullable Collection<UnixPath> relevantSubmodules, final boolean updateModified, final SubmoduleRecursionMode recursionMode, final @NotNull CommandListener out, final @NotNull PathChangeListener changeListener, final @NotNull TextSink status, final @NotNull CancelToken cancelToken) throws NorteRexException
	{
		if (updater == null)
		{
			return;
		}

		updater.updateSubmodules(relevantSubmodules, updateModified, recursionMode, true, changeListener, out, status, cancelToken);
	}

	public static void updateWithHook(
			final @NotNull CancellableStep action,
			final SubmoduleRecursionMode recursionMode,
			final @NotNull ClientEnvironment repoEnv,
			final @Nullable BranchCallback broker,
			final @NotNull OutputLineSink in,
			final @NotNull PathChangeListener changeListener,
			final @NotNull ProgressMonitor progress,
			final @NotNull CancelToken cancelToken
			) throws NorteRexException
	{
		final RepositoryRoot repo = repoEnv.getRepository();

		// If creating the updater fails, the error is only logged and the action still runs, just
		// without a submodule update afterwards.
		SubmoduleUpdater updater = null;
		try
		{
			updater = create(repo, false, null, ClientEnvironmentCache.forEnvironment(repoEnv), broker);
		}
		catch (final NorteRexException e)
		{
			log.error(e.getMessage(), e);
		}

		final CommandListener out = in.getOutputMode();

		try
		{
			// Submodules are updated only when the action reports success and is enabled.
			if (action.process(repoEnv, in, changeListener, progress, cancelToken) && action.enabled && updater != null)
			{
				updateSubmodulesFor(updater, null, true, recursionMode, out, changeListener, progress, cancelToken);
			}
		}
		catch (final NorteRexException e)
		{
			log.error(e.getMessage(), e);
			// On failure the submodules are still brought in line before the original exception is
			// rethrown; errors from that update are logged and swallowed so they do not replace
			// it.
			if (action.enabled && updater != null)
			{
				try
				{
					updateSubmodulesFor(updater, null, true, recursionMode, out, changeListener, progress, cancelToken);
				}
				catch (final NorteRexException e2)
				{
					log.error(e2.getMessage(), e);
				}
			}
			throw e;
		}
	}

	/**
	 * Compares against each type's configName; null matches none of them and takes the warning
	 * path.
	 */
	private static AutoInitType parseAutoInitType(final @Nullable String autoInit)
	{
		if (AutoInitType.completely.configName.equals(autoInit))
		{
			return AutoInitType.completely;
		}
		else if (AutoInitType.snapshot.configName.equals(autoInit))
		{
			return AutoInitType.snapshot;
		}
		else if (AutoInitType.completelyWithTags.configName.equals(autoInit))
		{
			return AutoInitType.completelyWithTags;
		}
		log.warn("Don't know auto-init type '" + autoInit + "'");
		return AutoInitType.completelyWithTags;
	}

	/**
	 * True when the repository's SVN view has an SVN remote; GitException is turned into a
	 * user-facing error.
	 */
	private static boolean isSvnBacked(final RepositoryRoot modulesHandle, final ClientEnvironmentCache la) throws NorteRexException
	{
		final ClientEnvironment res = la.getEnvironment(modulesHandle);
		try
		{
			if (false) throw (GitException) null;
			return res.getSvnRepository().hasRemote(VcsType.SVN);
		}
		catch (final GitException e)
		{
			throw ExceptionMapper.toUserError(e);
		}
	}

	/**
	 * Scans modulesHandle to build an updater: the submodules it counts as modified, whether any
	 * are uninitialized, and whether it has an SVN remote. An invalid repository yields an empty
	 * modified set and svnOnly true.
	 */
	private static SubmoduleUpdater openSubmodules(final @NotNull RepositoryRoot modulesHandle, final boolean forceUpdate, final @Nullable AutoInitType autoInit, final @NotNull ClientEnvironmentCache la, @Nullable BranchCallback pc, final int autoInitDepth) throws NorteRexException
	{
		final ClientEnvironment res = la.getEnvironment(modulesHandle);
		try
		{
			final Set<UnixPath> modifiedSubmodules = new HashSet<>();
			boolean hasUninitialized = false;

			if (res.isValidRepository())
			{
				final SubmoduleScanContext dir = SubmoduleScanContext.ofRepository(res.getGitRepo());

				final SubmoduleConfig submoduleConfig = SubmoduleConfig.load(dir, res.getConfig());
				for (final SubmoduleInfo entry : submoduleConfig.getSubmodules())
				{
					final UnixPath path = entry.getPath();
					// A null isModified counts as modified, just like TRUE; only an explicit FALSE
					// is left out.
					if (!Boolean.FALSE.equals(entry.isModified()))
					{
						modifiedSubmodules.add(path);
					}
				}
				final SubmoduleStates states = SubmoduleStates.scan(dir, false, res.getCredentialsProvider());
				for (final WorktreeEntry entry : states.getEntries())
				{
					final UnixPath path = entry.getPath();
					// Linked worktree entries are always counted as modified; the others are
					// checked for being uninitialized, which requires the scan to have a status
					// for each such path.
					if (entry.isLinked())
					{
						modifiedSubmodules.add(path);
					}
					else
					{
						final RepoStatus status = Assertions.checkNotNull(states.getStatus(path));
						if (status.getState() == SubmoduleStatus.NOT_INITIALIZED)
						{
							hasUninitialized = true;
						}
					}
				}

				final NorteRexConfig features = NorteRexConfig.open(modulesHandle.getDirectory(), res.getGitCommand().getFs());
				// With new-submodule initialization off and no forced update, dropping the
				// callback makes initializeSubmodule and updateGitSubmodule skip initialization
				// later.
				if (!features.getBoolean(ConfigKey.norterexSubmoduleInitializeNew) &&
					!forceUpdate)
				{
					pc = null;
				}
			}

			// A submodule that is not cloned yet has no repository to ask.
			final boolean svnOnly = !res.isValidRepository() || !isSvnBacked(modulesHandle, la);

			// svnOnly is stored in the gitOnly field; initializeSubmodule's fresh updaters also
			// set it to true, and updateSubmodules then schedules a clone for them.
			return new SubmoduleUpdater(modifiedSubmodules, modulesHandle, hasUninitialized, svnOnly, forceUpdate, autoInit, la, pc, autoInitDepth);
		}
		finally
		{
			la.release(res);
		}
	}

	public void updateSubmodules(final @Nullable Collection<UnixPath> relevantSubmodules, final boolean allowRecursion, final SubmoduleRecursionMode recursionMode, final boolean skipModifiedSubmodules, final @NotNull PathChangeListener changeListener, final @NotNull CommandListener out, final @NotNull TextSink status, final @NotNull CancelToken cancelToken) throws NorteRexException
	{
		log.info("Updating submodules for " + parentRepo + " (recursive=" + allowRecursion + ";skipModifiedSubmodules=" + skipModifiedSubmodules + ")");

		status.setText(DialogStrings.appendEllipsis("Reading submodules information"));
		// The unchecked casts below depend on listSubmodules putting the Git set first and the SVN
		// set second.
		final BlockSplit submodules = listSubmodules(parentRepo, repoProvider);

		final Set<UnixPath> gitSubmodules = (Set<UnixPath>) submodules.getFirst();
		final Set<UnixPath> svnSubmodules = (Set<UnixPath>) submodules.getSecond();

		// The union is only logged; a path found in both sets is processed by both loops below.
		final Set<UnixPath> allSubmodules = new HashSet<>();
		allSubmodules.addAll(gitSubmodules);
		allSubmodules.addAll(svnSubmodules);
		log.debug("Found: " + allSubmodules);

		final int gitCount = gitSubmodules.size();
		final int svnCount = svnSubmodules.size();

		// Returns before status.setText(null) runs at the end of the method.
		if (gitCount + svnCount == 0)
		{
			return;
		}

		final ClientConfig config = repoProvider.getGlobals();
		final NorteRexConfig features = NorteRexConfig.open(parentRepo.getDirectory(), config.getGitExecutable().getFs());

		// Example: mode always with norterexSubmoduleFetchAlways on gives updateRecursively true
		// and recurseForDecentGit true; mode on gives true and false; mode off gives false and
		// false.
		final boolean updateRecursively = recursionMode == SubmoduleRecursionMode.on || recursionMode == SubmoduleRecursionMode.always;
		final boolean recurseForDecentGit = features.getBoolean(ConfigKey.norterexSubmoduleFetchAlways) && recursionMode == SubmoduleRecursionMode.always;

		if (gitCount > 0)
		{
			for (final UnixPath path : gitSubmodules)
			{
				if (relevantSubmodules != null && !relevantSubmodules.contains(path))
				{
					log.debug("Ignoring " + path);
					continue;
				}

				status.setText(DialogStrings.appendEllipsis("Updating Git submodule " + path.toRelativeString()));

				final boolean wasModified = modifiedSubmodules.contains(path);
				// Example: recursion on, skipModifiedSubmodules true, submodule recorded as
				// modified gives no checkout; with skipModifiedSubmodules false it would check
				// out.
				final boolean pleaseCheckout = updateRecursively && (!skipModifiedSubmodules || !wasModified);

				log.debug(" ... checkout=" + pleaseCheckout + " (fetch=" + updateRecursively + ";modified=" + wasModified + ")");

				// always is used only when recurseForDecentGit holds; otherwise on when recursing
				// and off when not, which in updateGitSubmodule decides whether to fetch and how
				// to initialize.
				final SubmoduleRecursionMode fetchOtherSubmodules = recurseForDecentGit ? SubmoduleRecursionMode.always : updateRecursively ? SubmoduleRecursionMode.on : SubmoduleRecursionMode.off;
				final SubmoduleUpdater subModules = updateGitSubmodule(parentRepo, path, pleaseCheckout, updateFromParent, autoInitType, fetchOtherSubmodules, repoProvider, cloneSink, new TextProgressAdapter(status), out, depth);
				if (subModules != null)
				{
					if (allowRecursion)
					{
						log.debug(" ... recurse");
						// Nested levels get relevantSubmodules null and skipModifiedSubmodules
						// true, so the filter and the checkout override apply only at the top.
						subModules.updateSubmodules(null, allowRecursion, recursionMode, true, changeListener, out, status, cancelToken);
					}

					// Notifies at the root of the child repository, whereas the SVN loop notifies
					// the submodule path within this repository.
					changeListener.notifyChanged(new RepoPath(subModules.parentRepo, UnixPath.ROOT), DepthLevel.INFINITY, false);
				}
				log.debug(" ... submodule  done (" + path + ")");
			}
		}

		if (svnCount > 0)
		{
			for (final UnixPath path : svnSubmodules)
			{
				if (relevantSubmodules != null && !relevantSubmodules.contains(path))
				{
					log.debug("Ignoring " + path);
					continue;
				}

				// Checked once per SVN submodule; when it fails, every SVN submodule is skipped
				// with a warning.
				if (!SvnOperations.isGitVersionSupported(config.getGitExecutable()))
				{
					log.warn("SVN submodule '" + path + "' won't be updated because Git executable is too old.");
					continue;
				}

				log.debug("Update SVN submodule " + path);
				status.setText(DialogStrings.appendEllipsis("Updating SVN submodule " + path.toRelativeString()));
				final DirectoryRepository submoduleRepo = DirectoryRepository.create(parentRepo, path);
				final SubmoduleUpdater submoduleUpdater = initializeSubmodule(path, parentRepo, updateFromParent, repoProvider, cloneSink, autoInitType, depth);
				if (submoduleUpdater != null)
				{
					final boolean wasModified = modifiedSubmodules.contains(path);
					final boolean pleaseCheckout = updateRecursively && (!skipModifiedSubmodules || !wasModified);

					log.debug(" ... updateSubmodules=" + pleaseCheckout);

					// Recursion is forced when the child has uninitialized submodules or a system
					// property (either of two names, default false) asks for it. A newly
					// initialized child always has hasUninitialized true.
					boolean forceRecurse =
							submoduleUpdater.hasUninitialized ||
							SystemProps.getBooleanProperty("submoduleRecurseInUnchangedSvn", SystemProps.getBooleanProperty("submodule-recurse-in-unchanged-svn", false));

					log.debug(" ... recurse=" + forceRecurse);

					if (updateRecursively)
					{
						log.debug(" ... fetching");
						final ClientEnvironment res = repoProvider.getEnvironment(parentRepo);
						try
						{
							// Reported changes also force recursion into the child.
							forceRecurse |= res.getSvnCommand().hasChanges(path, pleaseCheckout, recurseForDecentGit, out, new TextProgressAdapter(status), cancelToken);
						}
						finally
						{
							repoProvider.release(res);
						}
						log.debug(" ... recurse still=" + forceRecurse);

						// Only children without an SVN remote (gitOnly) are queued for cloning,
						// and only when a callback exists.
						if (cloneSink != null && submoduleUpdater.gitOnly)
						{
							log.debug(" ... continuing clone");
							cloneSink.getSvnCloneManager().scheduleClone(submoduleRepo, path);
						}
					}
					if (allowRecursion)
					{
						log.debug(" ... recursive");
						// Example: no forced recursion, skipping enabled, and a child with two
						// modified submodules means no descent, only a log message.
						if (!forceRecurse && skipModifiedSubmodules && submoduleUpdater.modifiedSubmodules.size() > 0)
						{
							log.debug(" ... but not recurse");
							out.logInfo("Not recursing into " + PathUtils2.toRelativeString(path) + " because it has modified submodules.");
						}
						else
						{
							submoduleUpdater.updateSubmodules(null, allowRecursion, recursionMode, true, changeListener, out, status, cancelToken);
						}
					}
					changeListener.notifyChanged(new RepoPath(parentRepo, path), DepthLevel.INFINITY, false);
					log.debug(" ... submodule done (" + path + ")");
				}
			}
		}

		log.debug(" ... done");
		status.setText(null);
	}

	private final Set<UnixPath> modifiedSubmodules;
	private final RepositoryRoot parentRepo;
	private final boolean hasUninitialized;
	private final boolean gitOnly;
	private final boolean updateFromParent;
	private final AutoInitType autoInitType;
	private final ClientEnvironmentCache repoProvider;
	private final BranchCallback cloneSink;
	/**
	 * Nesting level: copied to child updaters from openSubmodules, and incremented for children
	 * created by initialization or opened by updateGitSubmodule.
	 */
	private int depth;

	private SubmoduleUpdater(@NotNull final Set<UnixPath> modifiedSubmodules, @NotNull final RepositoryRoot parentRepo, final boolean hasUninitialized, final boolean gitOnly, final boolean updateFromParent, final AutoInitType autoInitType, @NotNull final ClientEnvironmentCache repoProvider, final @Nullable BranchCallback cloneSink, final int depth)
	{
		this.modifiedSubmodules = modifiedSubmodules;
		this.parentRepo = parentRepo;
		this.hasUninitialized = hasUninitialized;
		this.gitOnly = gitOnly;
		this.updateFromParent = updateFromParent;
		this.autoInitType = autoInitType;
		this.repoProvider = repoProvider;
		this.cloneSink = cloneSink;
		this.depth = depth;
	}

	/**
	 * Returns an updater for the SVN submodule at path, initializing it first if needed, or null
	 * when it cannot or should not be initialized. The parent's state scan supplies the commit
	 * location and status.
	 */
	private static SubmoduleUpdater initializeSubmodule(final UnixPath path, final RepositoryRoot parentRepo, final boolean updateFromParent, final @NotNull ClientEnvironmentCache la, final @Nullable BranchCallback pc, final AutoInitType autoInit, final int autoInitDepth) throws NorteRexException
	{
		log.debug(" ... checking");
		final boolean svnBacked;
		final RepoStatus status;
		SvnLocation url;
		{
			final ClientEnvironment res = la.getEnvironment(parentRepo);
			try
			{
				final SubmoduleStates states = SubmoduleStates.scan(SubmoduleScanContext.ofRepository(res.getGitRepo()), false, res.getCredentialsProvider());
				url = states.getCommit(path);
				status = states.getStatus(path);
				svnBacked = isSvnBacked(parentRepo, la);
			}
			finally
			{
				la.release(res);
			}
		}
		if (status == null || url == null)
		{
			log.debug(" ... status == null || url == null");
			return null;
		}

		final DirectoryRepository submoduleRepo = DirectoryRepository.create(parentRepo, path);
		final SubmoduleStatus code = status.getState();
		// On URL mismatch the path is re-added silently through the parent's SVN command before
		// deciding anything else.
		if (code == SubmoduleStatus.URL_MISMATCH)
		{
			final ClientEnvironment subRepo = la.getEnvironment(parentRepo);
			try
			{
				subRepo.getSvnCommand().addPath(path, CommandListener.silent);
			}
			catch (final NorteRexException e)
			{
				throw new NorteRexException(e);
			}
			finally
			{
				la.release(subRepo);
			}
		}

		// Any status other than NOT_INITIALIZED counts as initialized and opens the existing
		// submodule at the same depth.
		final boolean initDone = code != SubmoduleStatus.NOT_INITIALIZED;
		if (initDone)
		{
			log.debug(" ... initialized already");
			return openSubmodules(submoduleRepo, updateFromParent, autoInit, la, pc, autoInitDepth);
		}

		// A null callback means initialization is not allowed here, either because none was given
		// or because openSubmodules dropped it.
		if (pc == null)
		{
			log.debug(" ... should not be initialized");
			return null;
		}

		log.debug(" ... initializing");

		final RepoPath subRepoPath = new RepoPath(parentRepo, path);

		final boolean snapshot;
		boolean initialized;
		RepoLocation git;
		final RepoLocation svn;

		if (autoInit != null)
		{
			log.info("Auto-initializing submodule '" + submoduleRepo + "' in " + autoInit + "-mode for " + url + ".");

			// For auto-init, the pair's first element becomes git and its second element becomes
			// svn.
			final BlockSplit layout = resolveLayout(subRepoPath, url, la.getGlobals(), pc.getDialogParent());
			if (layout == null)
			{
				log.warn("Could not determine layout for " + submoduleRepo);
				return null;
			}

			final BlockSplit pair = (BlockSplit) layout.getFirst();
			git = (RepoLocation) pair.getFirst();
			svn = (RepoLocation) pair.getSecond();

			if (autoInit == AutoInitType.snapshot)
			{
				snapshot = true;
				initialized = true;
			}
			else if (autoInit == AutoInitType.completely)
			{
				snapshot = false;
				initialized = true;
			}
			else
			{
				Assertions.check(autoInit == AutoInitType.completelyWithTags);
				snapshot = false;
				initialized = true;
				// With tags, the secondary location is used when one was detected; otherwise the
				// primary stays in use.
				if (svn != null)
				{
					git = svn;
				}
			}
		}
		else
		{
			// The wizard asks the user; a null result means cancellation and leaves the submodule
			// untouched.
			final SubmoduleWizard wizard = (SubmoduleWizard) new SubmoduleAddOperation(subRepoPath, svnBacked, url, la, pc).getConfirmedDialog();
			if (wizard == null)
			{
				log.debug(" ... cancelled");
				return null;
			}

			git = wizard.getSelectedTarget();
			snapshot = wizard.isSnapshot();
			initialized = wizard.isOptionChecked();
		}

		final ClientEnvironment subRepo = la.getEnvironment(parentRepo);
		try
		{
			// Initialization runs through the parent's SVN command, whatever was chosen above.
			subRepo.getSvnCommand().initPath(path, git, snapshot);
		}
		catch (final NorteRexException e)
		{
			throw new NorteRexException(e);
		}
		finally
		{
			la.release(subRepo);
		}

		// When the wizard's option is unchecked, the submodule is initialized but not updated
		// further.
		if (!initialized)
		{
			log.debug(" ... should not pull");
			return null;
		}

		log.debug(" ... yes");
		// The fresh updater has no modified submodules, counts as uninitialized and as gitOnly,
		// and sits one level deeper.
		return new SubmoduleUpdater(Collections.<UnixPath>emptySet(), submoduleRepo, true, true, updateFromParent, autoInit, la, pc, autoInitDepth + 1);
	}

	/**
	 * Relocates a SVN URL.
	 *
	 * @param location the SVN URL
	 * @param relativePath   the path to append
	 * @return the resulting SVN URL
	 */
	private static SvnLocation relocate(final SvnLocation location, final UnixPath relativePath) throws NorteRexException
	{
		try
		{
			if (false) throw (CommitParseException) null;
			return SvnLocation.ofRevision(location.getTarget().appendPath(relativePath.getPath()), location.getRevision());
		}
		catch (final CommitParseException ex)
		{
			throw new NorteRexException(ex);
		}
	}

	/**
	 * Updates Git submodule.
	 *
	 * @return SubmoduleUpdater for the submodule, or null if the submodule is invalid or was not initialized
	 */
	private static @Nullable SubmoduleUpdater updateGitSubmodule(final RepositoryRoot superRepository, final UnixPath relativePath, final boolean checkout, final boolean updateFromParent, final AutoInitType autoInit, final SubmoduleRecursionMode recursionMode, final @NotNull ClientEnvironmentCache la, final @Nullable BranchCallback pc, final @NotNull ProgressMonitor progress, final CommandListener out, final int autoInitDepth) throws NorteRexException
	{
		log.debug("Update Git submodule " + relativePath + " (checkout=" + checkout + ";fetchType=" + recursionMode + ")");

		final TextSource2 expectedCommitId;
		{
			final ClientEnvironment res = la.getEnvironment(superRepository);
			try
			{
				expectedCommitId = res.getGitRepo().getSubmoduleCommit(relativePath);
				if (expectedCommitId == null)
				{
					log.debug(" ... invalid");
					return null;
				}
			}
			finally
			{
				la.release(res);
			}
		}

		final DirectoryRepository submoduleRepo = DirectoryRepository.create(superRepository, relativePath);

		// Opened before any fetch or checkout, so the child's modified set and uninitialized flag
		// reflect the state before this update.
		final SubmoduleUpdater subSubmodules = openSubmodules(submoduleRepo, updateFromParent, autoInit, la, pc, autoInitDepth + 1);

		{
			final ClientEnvironment res = la.getEnvironment(submoduleRepo);
			try
			{
				if (res.isValidRepository())
				{
					// Remember branch arrangement before fetch, for fast-forwarding.
					final AttributeResult trackingBranches = findTrackingBranches(res);

					final GitRepositoryHandle gitRepo = res.getGitRepo();

					final TextSource2 currentId = gitRepo.resolveHead();
					if (currentId != null)
					{
						// Each remote is handled in turn, and the features config is reopened per
						// remote.
						for (final RemoteRef remote : RemoteInfo.fromHandle(gitRepo, res.getCredentialsProvider()).getRemotes())
						{
							final NorteRexConfig features = NorteRexConfig.open(res.getRepositoryDirectory(), res.getGitCommand().getFs());

							// Fetch only if forced or the expected commit is not present yet.
							if (recursionMode != SubmoduleRecursionMode.off && (recursionMode == SubmoduleRecursionMode.always || !gitRepo.hasCommit(expectedCommitId)))
							{
								log.debug(" ... fetching");
								res.getRemoteFetcher().fetch(remote, null, features.getBoolean(ConfigKey.guiPruneDuringFetch), false, false, 0, out, progress);
							}
							else
							{
								ReviewDatabase.fetchReviewsFromRepo(remote, res, out);
							}

							ReviewDatabase.importRemoteReviews(remote, res);

							RemoteFetchAction.refreshLocks(remote, submoduleRepo, PathChangeListener.DUMMY, res, out);
						}

						// Moves only when HEAD differs from the expected commit and that commit is
						// present locally; otherwise the child updater is returned unchanged.
						if (!Objects.equals(expectedCommitId, currentId) && gitRepo.hasCommit(expectedCommitId))
						{
							if (checkout)
							{
								log.debug(" ... checkout");
								res.getGitCheckoutCommand().checkout(new LabeledValue(expectedCommitId), null, false, true, false, out, progress);
								log.debug(" ... fast-forward-merging");
								// Uses the tracking arrangement recorded before the fetch to
								// decide whether a branch can follow the new HEAD.
								fastForwardBranches(trackingBranches, res, progress, out);
								return subSubmodules;
							}

							// Without checkout, the parent's git submodule update is used only if
							// the class-load property enabled it.
							if (useGitSubmoduleUpdate)
							{
								log.debug(" ... using git-submodule-update");
								final ClientEnvironment parentRes = la.getEnvironment(superRepository);
								try
								{
									parentRes.getGitSubmoduleCommand().update(relativePath, false, false, out, progress);
								}
								finally
								{
									la.release(parentRes);
								}
							}
							return subSubmodules;
						}

						log.debug(" ... heads are equal or not present (expected=" + expectedCommitId + ";actual=" + currentId + ")");
						return subSubmodules;
					}

					log.debug(" ... actual head is null");
				}
				else
				{
					log.debug(" ... repository is not valid");
				}
			}
			finally
			{
				la.release(res);
			}
		}

		// Reached when the submodule repository is invalid or HEAD does not resolve. Depth 0 may
		// always initialize; deeper levels need the initAllowed property and a callback.
		if (pc != null && (autoInitDepth < 1 || initAllowed.getValue()))
		{
			log.debug(" ... performing the update");
			final ClientEnvironment superRes = la.getEnvironment(superRepository);
			try
			{
				final SubmoduleCommand submoduleAction = superRes.getGitSubmoduleCommand();
				submoduleAction.setActive(relativePath, true);

				// Mode off only checks out the submodule; any other mode runs a submodule update
				// with init.
				final boolean subCheckout = recursionMode != SubmoduleRecursionMode.off;

				if (!subCheckout)
				{
					submoduleAction.checkout(relativePath, out);
				}
				else
				{
					submoduleAction.update(relativePath, true, subCheckout, out, progress);
				}
			}
			finally
			{
				la.release(superRes);
			}

			final ClientEnvironment subRes = la.getEnvironment(submoduleRepo);
			try
			{
				if (subRes.isValidRepository())
				{
					ProviderChecker.runCheck(subRes, out);
				}
			}
			finally
			{
				la.release(subRes);
			}
			return subSubmodules;
		}

		log.debug(" ... not initializing");
		return null;
	}

	/**
	 * Returns (current branch, tracked branch, HEAD commit) only when HEAD is on a branch whose
	 * tracking target resolves to the same commit as HEAD; otherwise returns null.
	 */
	private static @Nullable AttributeResult findTrackingBranches(final @NotNull ClientEnvironment res)
	{
		final GitRepositoryHandle repo = res.getGitRepo();

		final BranchName currentBranch = repo.getHeadRef();
		if (currentBranch == null)
		{
			log.debug(" ... currentBranch is null");
			return null;
		}

		final TrackingConfig branchEntry = RemoteInfo.fromHandle(res.getGitRepo(), res.getCredentialsProvider()).findTrackingTarget(currentBranch);
		if (branchEntry == null)
		{
			log.debug(" ... branchEntry is null");
			return null;
		}

		final BranchName trackedBranch = branchEntry.getTargetRef();
		if (trackedBranch == null)
		{
			log.debug(" ... trackedBranch is null");
			return null;
		}

		// Branch is diverging -- do nothing
		final TextSource2 trackedBranchId = repo.resolve(trackedBranch);
		final TextSource2 headCommit = repo.resolveHead();
		if (trackedBranchId == null || !trackedBranchId.equals(headCommit))
		{
			log.debug(" ... currentBranch diverged from trackedBranch (trackedBranchId=" + trackedBranchId + ";headCommit=" + headCommit + ")");
			return null;
		}

		log.debug(" ... yes");

		return new AttributeResult(currentBranch, trackedBranch, headCommit);
	}

	/**
	 * Applies the recorded tracking arrangement after the checkout. Example: main and origin/main
	 * were both at A and the fetch moved origin/main to B. If main is still at A and HEAD is now
	 * B, main follows to B.
	 */
	private static void fastForwardBranches(@Nullable final AttributeResult trackingBranches, final ClientEnvironment res, final ProgressMonitor progress, @NotNull final CommandListener out) throws NorteRexException
	{
		if (trackingBranches == null)
		{
			return;
		}

		final BranchName currentBranchFound = (BranchName) trackingBranches.getFirst();
		final BranchName trackedBranchFound = (BranchName) trackingBranches.getSecond();
		final GitRepositoryHandle repo = res.getGitRepo();
		final TextSource2 headCommit = repo.resolveHead();

		final TextSource2 currentId = repo.resolve(currentBranchFound);
		final TextSource2 trackedBranchId = (TextSource2) trackingBranches.getThird();
		final TextSource2 trackedBranchNew = repo.resolve(trackedBranchFound);

		// Current branch moved
		if (!Objects.equals(trackedBranchId, currentId))
		{
			log.debug(" ... current branch has changed");
			return;
		}

		// The tracked branch must now equal HEAD, the expected commit just checked out.
		if (!Objects.equals(trackedBranchNew, headCommit))
		{
			log.debug(" ... tracked branch not identical with HEAD");
			return;
		}

		CommitMessageFormatter.applyTo(repo);

		// If HEAD is still on the branch, a fast-forward merge is done; otherwise the branch ref
		// is set to HEAD's commit and the branch is checked out again.
		if (Objects.equals(currentBranchFound, repo.getHeadRef()))
		{
			res.getGitMergeCommand().mergeFastForward(trackedBranchFound, out);
		}
		else
		{
			res.getRefUpdateCommand().update(currentBranchFound, headCommit, null, out);
			res.getGitCheckoutCommand().checkout(currentBranchFound, null, false, false, false, out, progress);
		}
	}

	/**
	 * Returns a pair with Git submodules in the first element, and SVN submodules in the second element.
	 */
	private static BlockSplit listSubmodules(final @NotNull RepositoryRoot repo, @NotNull final ClientEnvironmentCache repoProvider) throws NorteRexException
	{
		final ClientEnvironment repoEnv = repoProvider.getEnvironment(repo);
		try
		{
			final SubmoduleScanContext dir = SubmoduleScanContext.ofRepository(repoEnv.getGitRepo());

			final SubmoduleConfig submoduleConfig = SubmoduleConfig.load(dir, null);
			final Set<UnixPath> gitSubmodules = new HashSet<>();
			for (final SubmoduleInfo entry : submoduleConfig.getSubmodules())
			{
				final UnixPath path = entry.getPath();
				gitSubmodules.add(path);
			}

			final SubmoduleStates submoduleStates = SubmoduleStates.scan(dir, false, repoEnv.getCredentialsProvider());
			final Set<UnixPath> svnSubmodules = new HashSet<>();
			for (final WorktreeEntry entry : submoduleStates.getEntries())
			{
				final UnixPath path = entry.getPath();
				svnSubmodules.add(path);
			}

			return new BlockSplit(gitSubmodules, svnSubmodules);
		}
		finally
		{
			repoProvider.release(repoEnv);
		}
	}
}
