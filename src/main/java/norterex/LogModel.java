/*
 * Keeps the state of one repository's status model: the graph, its refs and the Git directories,
 * set once by initialize, plus the current ModelHolder and a pending refresh request.
 * markNeedsRefresh adds to that request, and takeRefreshState reads and clears it in one step.
 * updateModels and updateModelsChecked collect the holders of this repository and of each
 * registered ancestor, then hand them to the ModelRefresher through a ModelMapLookup, which reads
 * and swaps models through those holders. Mutable fields are guarded by lock, and that same object
 * is passed to every holder, so model swaps and this object's state use one monitor.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LogModel {
	static final Logger2 logger = LoggerFactory.getLogger("norterex.log.model");
	/**
	 * Read once when the class loads, defaulting to whether the debug menu is on. When true,
	 * ModelHolder throws on an update from an outdated model instead of logging it.
	 */
	private static final boolean assertionsEnabled = SystemProps.getBooleanProperty("log.model.assertions", Debug.isDebugMenuEnabled());
	/**
	 * Whether the journal shows published (already pushed) commits in bold; off unless turned on,
	 * as the rows of the Mercurial journal cannot tell whether they are published.
	 */
	static final boolean ENABLED = SystemProps.getBooleanProperty("log.model.enabled", false);

	/**
	 * Shared with every ModelHolder made here and taken by ModelMapLookup, so holder reads and
	 * swaps synchronize with this object.
	 */
	final Object lock;
	private final ModelKey repository;
	final ModelRegistry2 modelRegistry;
	private final ModelRefresher modelBuilder;
	private final Set<UnixPath> pendingPaths;
	private final ProblemReporter changeTracker;
	/**
	 * Set only by markNeedsRefresh and cleared only by takeRefreshState; guarded by lock.
	 */
	private boolean graphNeedsUpdate;
	private GraphLogModel graph;
	private LogRefs graphState;
	/**
	 * Replaced by resetHolder. A ModelHolder compares itself with this field to decide whether its
	 * updates still count.
	 */
	ModelHolder holder;
	private GitDirs gitDirs;

	public LogModel(
		@NotNull ModelRegistry2 modelRegistry, @NotNull ModelKey repository,
		@NotNull WtIndexSettings wtIndexSettings, @NotNull TrackingSettings trackingSettings,
		@NotNull Scheduler scheduler, @NotNull RefreshScheduler refreshScheduler, @NotNull ProblemReporter changeTracker) {
		this.lock = new Object();
		this.pendingPaths = new HashSet<>();
		RepositoryLocker locker = modelRegistry.getGraphInfo();
		this.modelRegistry = modelRegistry;
		this.repository = repository;
		this.changeTracker = changeTracker;
		// The supplier reads the graph field each time it is called, so the refresher sees the
		// graph that initialize sets later rather than the null it holds now.
		this.modelBuilder = new ModelRefresher(repository, wtIndexSettings, locker, () -> graph, trackingSettings, scheduler, refreshScheduler);
		// The first holder starts from an empty model for this key.
		this.holder = new ModelHolder(StatusModel.empty(repository), lock, wtIndexSettings, this, modelRegistry);
	}

	/**
	 * May run only once: the first check fails once any of the three fields is set. The graph's
	 * repository directory and the working directory (the work tree, or the Git directory when
	 * bare) must both equal the key's repository directory.
	 */
	public void initialize(@NotNull GraphLogModel graph, @NotNull LogRefs graphState, @NotNull GitDirs gitDirs) {
		synchronized (lock) {
			Assertions.check(this.graph == null && this.graphState == null && this.gitDirs == null);
			Assertions.check(Assertions.checkNotNull(graph.getRepository().getDirectory()).equals(repository.getRepositoryDirectory()));
			Assertions.check(graph.getRepository().getDirectory().equals(repository.getRepositoryDirectory()));
			Assertions.check(gitDirs.getWorkingDir().equals(repository.getRepositoryDirectory()));
			this.graph = graph;
			this.graphState = graphState;
			this.gitDirs = gitDirs;
		}
	}

	@NotNull
	public ModelKey getRepository() {
		assert repository != null;
		return repository;
	}

	@NotNull
	public RepositoryRoot getConfig() {
		RepositoryRoot config = repository.getRepository();
		assert config != null;
		return config;
	}

	@NotNull
	public GitDirs getGitDirs() {
		GitDirs result;
		synchronized (lock) {
			result = gitDirs;
		}
		// Before initialize this field is still null, which this assert catches when Java
		// assertions are on.
		assert result != null;
		return result;
	}

	@NotNull
	public GraphLogModel getGraph() {
		GraphLogModel result;
		synchronized (lock) {
			result = graph;
		}
		assert result != null;
		return result;
	}

	@NotNull
	public LogRefs getGraphState() {
		LogRefs result;
		synchronized (lock) {
			result = graphState;
		}
		assert result != null;
		return result;
	}

	@NotNull
	public StatusModel getModel() {
		StatusModel result;
		synchronized (lock) {
			result = holder.getCurrent();
		}
		assert result != null;
		return result;
	}

	/**
	 * The new holder starts from the old holder's model and shares its lock and loader. The old
	 * holder then drops later setCurrent calls, because it is no longer the owner's holder.
	 */
	public CurrentRefHolder resetHolder() {
		synchronized (lock) {
			holder = new ModelHolder(holder.model, lock, holder.loader, this, modelRegistry);
			logger.debug(() -> "Creating new model holder " + Debug.describe(holder));
			return holder;
		}
	}

	public BlockSplit takeRefreshState() {
		boolean graphNeedsUpdate;
		Set<UnixPath> pending;
		// Copying and clearing under one lock means a mark that arrives later goes to the next
		// take. For example, marks (false, {a}) then (true, {b}) yield (true, {a, b}) and leave
		// the state empty.
		synchronized (lock) {
			graphNeedsUpdate = this.graphNeedsUpdate;
			pending = new HashSet<>(pendingPaths);
			this.graphNeedsUpdate = false;
			pendingPaths.clear();
		}
		logger.info("Resetting " + repository.getRepositoryDirectory() + " to require a refresh (graphNeedsUpdate=" + graphNeedsUpdate + ";wtPathsToUpdate=" + pending.size() + ")");
		return new BlockSplit(graphNeedsUpdate, pending);
	}

	/**
	 * Paths and graphNeedsUpdate accumulate across calls until takeRefreshState,
	 * so a later false call keeps an earlier true.
	 */
	public void markNeedsRefresh(boolean graphNeedsUpdate, Collection<? extends UnixPath> paths) {
		// With nothing to record, it returns before taking the lock or logging.
		if (!graphNeedsUpdate && paths.isEmpty()) {
			return;
		}
		synchronized (lock) {
			// OR-ing keeps an earlier true even when a later call passes false.
			this.graphNeedsUpdate |= graphNeedsUpdate;
			this.pendingPaths.addAll(paths);
		}
		logger.info("Marking " + repository.getRepositoryDirectory() + " to require a refresh");
	}

	public StatusModel buildModel(
		@NotNull GitRepoSnapshot key, @NotNull GitRepositoryHandle repository, @NotNull Collection<? extends UnixPath> paths,
		@NotNull StatusModel latestSnapshot, @NotNull CancelToken cancelToken)
		throws TaskCancelledException {
		return modelBuilder.refreshModel(key, repository, paths, latestSnapshot, changeTracker, cancelToken);
	}

	public void updateModels(Collection<? extends UnixPath> paths, @NotNull Stamp stamp) {
		// The refresher reaches only these holders through the lookup, so models of repositories
		// outside this chain are not read or swapped.
		Map<ModelKey, ModelHolder> holders = collectHolders();
		modelBuilder.refreshPaths(paths, createLookup(holders), changeTracker, stamp);
	}

	public void updateModelsChecked(Collection<? extends UnixPath> paths, @NotNull Stamp stamp, @NotNull CancelToken cancelToken)
		throws OperationCancelledException {
		Map<ModelKey, ModelHolder> holders = collectHolders();
		modelBuilder.refreshPathsChecked(paths, createLookup(holders), changeTracker, stamp, cancelToken);
	}

	public void refresh(LogRootSettingsProvider factory) {
		LogRefs.applyRefs(graph, graphState, factory, false);
	}

	public Stamp getOptions() {
		return modelRegistry.getGraphInfo().nextStamp();
	}

	@NotNull
	private Map<ModelKey, ModelHolder> collectHolders() {
		Map<ModelKey, ModelHolder> holders = new HashMap<>();
		synchronized (lock) {
			logger.debug(() -> "Updating " + repository + " to holder " + Debug.describe(holder));
			holders.put(repository, holder);
		}
		for (ModelKey ancestor = repository.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
			LogModel ancestorModel = modelRegistry.getModel(ancestor);
			if (ancestorModel != null) {
				synchronized (ancestorModel.lock) {
					// A copy is needed because the lambda can only capture an effectively final
					// variable, and the loop variable changes.
					ModelKey copy = ancestor;
					logger.debug(() -> "Updating " + copy + " to holder " + Debug.describe(ancestorModel.holder));
					holders.put(ancestor, ancestorModel.holder);
				}
			}
		}
		assert holders != null;
		return holders;
	}

	@NotNull
	private ModelCallback createLookup(Map<ModelKey, ModelHolder> holders) {
		ModelMapLookup result = new ModelMapLookup(this, holders);
		assert result != null;
		return result;
	}

	static boolean areAssertionsEnabled() {
		return assertionsEnabled;
	}

	static {
		// Runs after the field initializers, so it sees the final flag and logs once per class
		// load.
		if (assertionsEnabled) {
			logger.info("Log Model assertions enabled.");
		}
	}
}
