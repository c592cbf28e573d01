/*
 * Keeps a file model of a Git working tree and its submodules in step with the disk. open builds
 * the model for an absolute root. refreshLocal runs refreshNodes, which walks repositories breadth
 * first from the root and scans each with a ScanTask under the filters that apply to it.
 * markRefreshed then prunes the scanned subtree and updates flags up to the root. If a scan
 * reports submodule changes under a partial filter, the whole tree is refreshed again, and after a
 * full refresh each changed path gets a forced index refresh.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoModel extends FileModel {
	private static final Logger2 log = LoggerFactory.getLogger("norterex.model");
	/**
	 * Read once when the class loads. When it is false, refreshNodes never queues child paths, so
	 * only the root repository is scanned.
	 */
	private static final boolean scanSubmodules = (new ScanSubmodulesProperty()).getValue();
	private final RepositoryPool repoStore;
	private final GitExecutableProvider2 git;
	private final ProblemReporter cacheFactory;
	private final boolean watching;
	/**
	 * One map shared by every ScanTask this model creates, so its entries outlive a single
	 * refresh.
	 */
	private final Map cache;

	public static RepoModel open(@NotNull File rootDir, @NotNull RepositoryPool repoStore, @NotNull GitExecutableProvider2 git, @NotNull ProblemReporter cacheFactory, boolean watching) {
		// Precondition: the root directory must be absolute; the admin directory is looked up from
		// it in the constructor.
		Assertions.check(FileUtils2.isAbsolutePath(rootDir));
		return new RepoModel(rootDir, repoStore, git, cacheFactory, watching);
	}

	private RepoModel(@NotNull File rootDir, @NotNull RepositoryPool repoStore, @NotNull GitExecutableProvider2 git, @NotNull ProblemReporter cacheFactory, boolean watching) {
		super(rootDir, GitRepositoryHandle.findAdminDir(rootDir), RepositoryProblemChecker.statisticsLog);
		this.repoStore = repoStore;
		this.git = git;
		this.cacheFactory = cacheFactory;
		this.watching = watching;
		this.cache = new HashMap();
	}

	public FS getFs() {
		return this.git.getGitExecutable().getFs();
	}

	public void updateIndex(EnvironmentFactory shallowSupport) {
		// Ensures the root node exists, then replaces its context target with a scanner reopened
		// with the given factory.
		ModelNode2 node = this.getOrCreateNode(UnixPath.ROOT, this.getRefreshCount(), this.getFs());
		ProjectNodeImpl n = (ProjectNodeImpl) node.getState();
		NodeContext ctx = n.getNodeContext();
		RepoScanner2 repository2 = RepoScanner2.reopen((RepoScanner2) ctx.getTarget(), shallowSupport);
		ctx.setTarget(repository2);
	}

	public void refreshLocal(@NotNull final Collection filters, @NotNull final TrackingSettings trackingSettings, @NotNull final CancelFlag monitor, @Nullable final EnvironmentFactory environmentFactory) {
		log.info("Local refresh started for " + this.getRootDir() + " " + filters);
		final Set changes = new HashSet();
		// A one-element array lets refreshNodes and its anonymous refresher report submodule
		// changes back to this method.
		boolean[] submodulesModified = new boolean[]{false};
		Collection newFilters = filters;
		this.refreshNodes(filters, trackingSettings, monitor, changes, submodulesModified);
		// True only when the filters reach the root at infinite depth. A second full pass would
		// repeat that work, so it is skipped in that case.
		boolean refreshingEverything = ScanFactory.create(filters).depthOf(UnixPath.ROOT) == DepthLevel.INFINITY;
		if (submodulesModified[0] && !refreshingEverything) {
			log.warn("Submodules have changed; refreshing everything");
			// For example, filters covering only one folder plus a reported submodule change lead
			// to a second pass over the root at INFINITY depth.
			newFilters = Collections.singleton(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY));
			this.refreshNodes(newFilters, trackingSettings, monitor, changes, submodulesModified);
		}

		// refreshingEverything keeps its value from the original filters, so a forced second full
		// pass does not trigger index refreshes. The half-second pause happens only if at least
		// one path was refreshed.
		if (refreshingEverything && environmentFactory != null) {
			boolean haveChanges = false;

			UnixPath path;
			for (Iterator iterator = changes.iterator(); iterator.hasNext(); this.forceIndexRefresh(environmentFactory, path)) {
				path = (UnixPath) iterator.next();
				haveChanges = true;
			}

			if (haveChanges) {
				ThreadUtils.sleepSeconds(0.5D);
			}
		}

	}

	@NotNull
	ModelNode2 getOrCreateNode(UnixPath path, int depthCounter, FS fs) {
		ModelTree tree = this.getTree();
		ModelNode2 node = tree.getNode(path);
		// An existing node with state is returned as it is. Otherwise a context is built whose
		// parent is the parent node's context, with a scanner opened on the matching directory.
		// The node is then given a tracked, unflagged state with no reach and with the counter as
		// its sort order.
		if (node.hasState()) {
			if (node == null) {
				 {
					 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
				}
			} else {
				return node;
			}
		} else {
			ModelNode2 parent = node.getParent();
			// The parent node must already have state, or getState and the assertion in getNodeRef
			// fail.
			NodeContext parentCtx = parent != null ? getNodeRef(parent) : null;
			NodeContext ctx = new NodeContext(path, parentCtx, this, RepoScanner2.openFromEnvironment(new File(this.getRootDir(), path.withoutLeadingSlash()), path, this, fs));
			node.setState(new ProjectNodeImpl(path, UnixPath.ROOT, UnixPath.ROOT, path, ctx, FileStatus6.TRACKED, ReachKind.NONE, ReachKind.NONE, false, depthCounter));
			if (node == null) {
				 {
					 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
				}
			} else {
				return node;
			}
		}
	}

	private void refreshNodes(@NotNull final Collection filters, @NotNull final TrackingSettings trackingSettings, @NotNull final CancelFlag monitor, Set changes, boolean[] submodulesModified) {
		this.refresh(new ModelRefresher2() {
			@Override
			public void refresh(ModelTree tree, ModelTask pathResolver, int depthCounter) {
				try {
					// The unreachable throw makes the catch of the checked NorteRexException
					// legal; any one that is caught leaves wrapped in WrappedException.
					if (false) throw (NorteRexException) null;
					ScanPathFilter filter = new ScanPathFilter(filters, true);
					List pending = new ArrayList();
					pending.add(UnixPath.ROOT);
					FS fs = RepoModel.this.git.getGitExecutable().getFs();

					// breadth-first over the root repository and, if enabled, its submodules
					while (true) {
						UnixPath currentPath;
						do {
							// pending works as a FIFO list, so removing index 0 gives
							// breadth-first order. Paths that fail isRefreshable are dropped
							// without a scan.
							if (pending.isEmpty()) {
								return;
							}

							currentPath = (UnixPath) pending.remove(0);
						} while (!RepoModel.isRefreshable(currentPath, tree));

						Set applicable = filter.getFiltersFor(currentPath);
						// A path with no applicable filter is neither scanned nor expanded, so the
						// submodules below it are not queued from there.
						if (!applicable.isEmpty()) {
							File rootDir = new File(RepoModel.this.getRootDir(), currentPath.withoutLeadingSlash());
							CachingGitConfigReader sink = new CachingGitConfigReader(RepoModel.this.git);
							// The handle from the pool is released in the finally block even when
							// the scan throws.
							GitRepositoryHandle repo = (GitRepositoryHandle) RepoModel.this.repoStore.open(rootDir);

							try {
								ScanTask task = new ScanTask(rootDir, currentPath, RepoModel.this.git, trackingSettings, monitor, changes, sink, RepoModel.this.cacheFactory, RepoModel.this.cache, RepoModel.this, RepoModel.this.watching, depthCounter, fs, pathResolver);
								ScanState state = task.scan(ScanFactory.create(applicable), tree, true, repo);
								// Once any scan reports a change, the shared flag stays set for
								// the rest of this pass and for the caller.
								submodulesModified[0] |= task.wasModified();
								// The tree is pruned and the flags are updated only when the scan
								// returns a state.
								if (state != null) {
									ModelNode2 node = tree.getExistingNode(currentPath);
									RepoModel.markRefreshed(node, state, depthCounter);
								}
							} finally {
								repo.release();
							}

							if (RepoModel.scanSubmodules) {
								Iterator childIterator = RepoModel.collectChildren(currentPath, tree).iterator();

								while (childIterator.hasNext()) {
									UnixPath child = (UnixPath) childIterator.next();
									// The contains check stops a path that is reached twice from
									// being queued twice.
									if (!pending.contains(child)) {
										pending.add(child);
									}
								}
							}
						}
					}
				} catch (NorteRexException e) {
					throw new WrappedException(e);
				}
			}
		}, filters);
	}

	@SneakyThrows
	private void forceIndexRefresh(EnvironmentFactory environmentFactory, UnixPath path) {
		log.debug("Forcing index refresh");

		try (ClientEnvironment environment = environmentFactory.createClientEnvironment(new DirectoryRepository(this.resolveFile(path)))) {
			try {
				if (false) throw (NorteRexException) null;
				environment.getIndexUpdateCommand().refresh(false);
			} catch (OperationCancelledException e) {
				// cancellation is ignored
			} catch (ExecutableException e) {
				// a failing executable is ignored
			} catch (NorteRexException e) {
				throw new WrappedException(e);
			}

			log.debug(" Forced index refresh finished");
		}
	}

	@Nullable
	private static NodeContext getNodeRef(ModelNode2 node) {
		// Asserts that the node's state carries a context.
		return Assertions.checkNotNull(((ProjectNodeImpl) node.getState()).getNodeContext());
	}

	/**
	 * The root is always refreshable. Any other path is refreshable only if its parent node exists
	 * and holds an entry of that name that hasChanges accepts.
	 */
	private static boolean isRefreshable(UnixPath path, ModelTree tree) {
		if (path.isRoot()) {
			return true;
		} else {
			ModelNode2 parent = tree.findNode(path.requireParent(), false);
			if (parent == null) {
				return false;
			} else {
				StatusEntryNode node = (StatusEntryNode) parent.findEntry(path.getName());
				return node == null ? false : hasChanges(node);
			}
		}
	}

	/**
	 * Requires a submodule status that isModifiedOrMismatch accepts and an index status other than
	 * REMOVED. A null index status passes the second test.
	 */
	private static boolean hasChanges(StatusEntryNode node) {
		if (!SubmoduleStatusType.isModifiedOrMismatch(node.getDetail())) {
			return false;
		} else {
			return node.getKey() != IndexStatusType.REMOVED;
		}
	}

	private static List collectChildren(UnixPath path, ModelTree tree) {
		ModelNode2 node = tree.getExistingNode(path);
		ArrayList collected = new ArrayList();
		// Gathers the nearest submodule paths below path with SubmoduleCollector, in traversal
		// order.
		node.accept(new SubmoduleCollector(node, collected), false);
		return collected;
	}

	private static void markRefreshed(ModelNode2 node, ScanState scanState, int depth) {
		// Precondition: the scanned node is modified, because RefreshVisitor only enters a
		// modified node when it is the start node.
		Assertions.check(node.isModified());
		NodeContext ctx = ((ProjectNodeImpl) node.getState()).getNodeContext();
		node.accept(new RefreshVisitor(node, ctx, scanState, depth), false);
		ModelNode2 parent = node.getParent();

		// Each ancestor up to the root recomputes its reach, innermost first, so a change reaches
		// the top.
		while (parent != null) {
			parent.accept(new FlagUpdateVisitor(depth), false);
			parent = parent.getParent();
		}

	}

	static void updateFlags(ModelNode2 node, ReachKind direct, ReachKind indirect, boolean flagged, int depth) {
		ProjectNodeImpl state = (ProjectNodeImpl) node.getState();
		// A new state is built only when direct, indirect or flagged differs. The other fields are
		// copied, and the sort order becomes depth.
		if (direct != state.getDirectState() || indirect != state.getIndirectState() || flagged != state.isFlagged()) {
			UnixPath locator = state.getIndexPath();
			NodeContext ctx = state.getNodeContext();
			node.setState(new ProjectNodeImpl(state.getModelPath(), state.getRootPath(), locator, state.getOriginPath(), ctx, state.getFileStatus(), direct, indirect, flagged, depth));
		}

	}

	static boolean isSyncable(@NotNull ProjectFlagged node) {
		return ItemDetail.isVisibleFilter(node.getFileStatusType(), node.getDetail());
	}

	static boolean isStatusVisible(ProjectFlagged node) {
		// A null or UNCHANGED index status counts as not visible.
		IndexStatusType change = node.getKey();
		return change != null && change != IndexStatusType.UNCHANGED;
	}

	static boolean needsRefresh(StatusEntryNode node) {
		return hasChanges(node);
	}
}
