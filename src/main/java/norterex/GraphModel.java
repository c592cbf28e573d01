package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The controller of a repository's log: rebuilds the commit graph of the repository's log model
 * in the background, as far as the commit list has scrolled, and shows it in the commit list.
 */
public class GraphModel extends AbstractLogGraph implements RevealHandler, SetProvider {

	private final LogRefProvider refProvider;
	@Nullable
	private final WtIndexSettings viewSettings;
	private final GraphFilter filter;
	private final RefSettings refSettings;
	private final EnvironmentFactory environmentFactory;
	private final Map<Integer, WaitCursorHandle> busyCursors = new HashMap<>();

	/**
	 * How many commits the graph loads; raised as the commit list scrolls towards its end.
	 */
	private int limit = 1000;
	private boolean firstParentsOnly;
	/**
	 * The request of the last {@link #updateGraph} call; a change of the filter text applies it
	 * again with the new matcher. Null before the first call.
	 */
	@Nullable
	private GraphRequest lastRequest;

	public GraphModel(@NotNull LogRefProvider refProvider, @Nullable WtIndexSettings viewSettings, @NotNull GraphFilter filter,
			@NotNull GitLogGraph panel, @NotNull RefSettings refSettings, @Nullable LogMarker initialMarker, @NotNull EventBus eventBus,
			@NotNull EnvironmentFactory environmentFactory, @NotNull TaskContext context, @NotNull EdtHolder callback) {
		super(context, filter, panel, eventBus, callback);
		this.refProvider = refProvider;
		this.viewSettings = viewSettings;
		this.filter = filter;
		this.refSettings = refSettings;
		this.environmentFactory = environmentFactory;
		filter.addListener(changed -> {
			GraphRequest request = lastRequest;
			if (request != null) {
				updateGraph(request.anchors, request.extraRefs, request.includesRecyclable, request.includesInsignificant, request.groupByBranch);
			}
		});
	}

	/**
	 * The log model of the repository; null before the first one is loaded.
	 */
	@Nullable
	public GraphLogModel getCurrent() {
		return refProvider.getNodeCache();
	}

	@Override
	@Nullable
	public NodeSource getSource() {
		return getCurrent();
	}

	/**
	 * The commits the log shows besides those its refs reach; the branch tree lists them under
	 * Commits.
	 */
	@Override
	@NotNull
	public Set getItems() {
		GraphLogModel log = getCurrent();
		return log != null ? log.getExtraRefs() : Collections.emptySet();
	}

	/**
	 * The repository-view options, among them whether commits are clustered by branch.
	 */
	@NotNull
	public RefSettings getRefSettings() {
		return refSettings;
	}

	/**
	 * Whether the commit list shows only the first-parent chains of the stashes.
	 */
	public boolean isFirstParentsOnly() {
		return firstParentsOnly;
	}

	public void setFirstParentsOnly(boolean firstParentsOnly) {
		this.firstParentsOnly = firstParentsOnly;
	}

	@Override
	public void loadCommits(Set refs, RefreshMode mode, ProgressMonitor progress, CancelToken token) throws NorteRexException {
		reload(refs, mode, null, null, progress, token);
	}

	/**
	 * Rebuilds the graph unless it is loaded on demand and already holds the commits, then shows
	 * it with the revelation.
	 *
	 * @param refs   the commits the graph must hold
	 * @param marker the state of the log the reload was asked for at; not passed on by a rebuild
	 */
	public void reload(@NotNull Set refs, @NotNull RefreshMode mode, @Nullable Revelation revelation, @Nullable LogMarker marker,
			@NotNull ProgressMonitor progress, @NotNull CancelToken token) throws NorteRexException {
		GraphLogModel log = getCurrent();
		if (log == null) {
			return;
		}
		LogRefs logRefs = refProvider.getLogRefs();
		if (mode != RefreshMode.ON_DEMAND && logRefs != null) {
			// A forced reload reads the refs again: the log model gets a new state, with the anchors
			// the ref selection computes from the new refs.
			LogOptions options = new LogOptions(logRefs.includesInsignificant(), logRefs.includesRecyclable(), logRefs.isTracking(), filter.getMatcher());
			log.refresh(environmentFactory, new RefLookupAdapter(this, logRefs), CollectionUtils.union(log.getExtraRefs(), refs), options,
					createRefreshCondition(), marker, progress, token);
			// The new state takes the settings the commit list applied to the old one, with the
			// anchors of the new refs.
			GraphRequest request = lastRequest;
			if (request != null) {
				updateGraph(logRefs.computeFor(log.getCurrent()), request.extraRefs, request.includesRecyclable, request.includesInsignificant, request.groupByBranch);
			}
		}
		else if (mode != RefreshMode.ON_DEMAND || !holdsAll(log, refs)) {
			log.rebuild(createRefreshCondition(), environmentFactory, progress, token);
		}
		UiThread.syncExecUnless(() -> refreshInternal(revelation, revelation != null, false), getPanel());
	}

	/**
	 * Loads the graph of the log in the calling thread unless it is loaded already.
	 */
	public void load(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException, CancelledException {
		CancelledException.throwIfCancelled(token);
		NodeSource source = getSource();
		if (source != null && !source.getSource().isLoaded()) {
			loadGraph(source, monitor, token);
		}
	}

	/**
	 * Loads the graph of the log again in the background and shows it.
	 */
	public void reload() {
		submit(createRefreshTask(null), true, ProgressMonitor.NO_OP, CancelToken.NEVER);
	}

	/**
	 * A revelation of the commit the working tree is on; null while there is none.
	 */
	@Nullable
	public Revelation createRevelation(@NotNull RevealMode context) {
		GraphLogModel log = getCurrent();
		TextSource2 head = log != null ? log.getCurrent().getHead() : null;
		return head != null ? new Revelation(head, null, context) : null;
	}

	/**
	 * The commits the commit list shows.
	 */
	@Override
	@NotNull
	public Fingerprint getRoot() {
		return Revelation.buildFingerprint(getPanel());
	}

	/**
	 * Selects the commits of the revelation if the commit list shows them all. Runs on the SWT
	 * thread.
	 *
	 * @return whether it did
	 */
	@Override
	public boolean hasNode(@NotNull Revelation revelation) {
		for (Object commit : revelation.getCommits()) {
			if (getPanel().findRow((TextSource2) commit) == null) {
				return false;
			}
		}
		getPanel().reveal(revelation);
		return true;
	}

	/**
	 * Loads the graph as far as the revelation needs and selects its commits.
	 *
	 * @return nothing left to run: the commits are selected before it returns
	 */
	@Override
	@Nullable
	public Runnable revealInto(@NotNull Revelation revelation, @NotNull ProgressMonitor progress, @NotNull CancelToken token) throws NorteRexException {
		reload(revelation.getCommits(), RefreshMode.ON_DEMAND, revelation, null, progress, token);
		return null;
	}

	/**
	 * Applies the anchors, the extra commits and the ref options to the log model and rebuilds the
	 * graph in the background when they changed.
	 */
	public void updateGraph(@NotNull RootAnchorPair anchors, @NotNull Set extraRefs, boolean includesRecyclable, boolean includesInsignificant,
			boolean groupByBranch) {
		lastRequest = new GraphRequest(anchors, extraRefs, includesRecyclable, includesInsignificant, groupByBranch);
		GraphLogModel log = getCurrent();
		if (log == null) {
			return;
		}
		boolean withWorkingTree = viewSettings != null && viewSettings.isEnabled();
		LogOptions options = new LogOptions(includesInsignificant, includesRecyclable, groupByBranch, filter.getMatcher());
		if (log.updateSettings(anchors, extraRefs, withWorkingTree, options, limit)) {
			submit(createRefreshTask(null), true, ProgressMonitor.NO_OP, CancelToken.NEVER);
		}
	}

	/**
	 * Runs the task in the calling thread while the commit list shows the busy cursor.
	 *
	 * @param priority the priority of the busy cursor among the others of the commit list
	 * @param title    the text the monitor shows, or null to leave it
	 */
	public void runTask(@NotNull Action task, int priority, @Nullable String title, @NotNull ProgressMonitor monitor,
			@NotNull CancelToken token) throws NorteRexException {
		UiThread.syncExec(() -> setBusy(priority, true));
		try {
			if (title != null) {
				monitor.setText(title);
			}
			task.run(monitor, token);
		}
		finally {
			UiThread.asyncExec(() -> setBusy(priority, false));
		}
	}

	private void setBusy(int priority, boolean busy) {
		busyCursors.computeIfAbsent(priority, p -> getPanel().getWaitCursorManager().begin(SWT.CURSOR_APPSTARTING, p)).setWaiting(busy);
	}

	@Override
	protected boolean canRefresh(Revelation context) {
		// The commit list selects what a refresh reveals.
		return true;
	}

	@Override
	protected void showResult(AbstractGraph graph) {
		((GraphCommitList) graph).layout(ConnectorSettings.fromProperties(), refSettings.isGroupCommitsByBranch(), firstParentsOnly, true);
	}

	@Override
	protected boolean acceptSelection(NodeSource source, GraphPanel table, int limit) {
		AbstractGraph graph = source.getSource();
		// More is loaded when the table shows rows within 100 of the end of a graph that its
		// limit cut off.
		if (limit > graph.getNodeCount() - 100 && graph.getNodeCount() >= this.limit) {
			this.limit = table.getItemCount() + 1000;
			((GraphLogModel) source).setMinLimit(this.limit);
			return true;
		}
		return false;
	}

	@Override
	protected void loadGraph(NodeSource source, ProgressMonitor monitor, CancelToken token) throws NorteRexException {
		((GraphLogModel) source).rebuild(createRefreshCondition(), environmentFactory, monitor, token);
	}

	private static boolean holdsAll(@NotNull GraphLogModel log, @NotNull Set refs) {
		AbstractGraph graph = log.getSource();
		for (Object ref : refs) {
			if (graph.getNode((TextSource2) ref) == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The arguments of one {@link #updateGraph} call.
	 */
	private record GraphRequest(@NotNull RootAnchorPair anchors, @NotNull Set extraRefs, boolean includesRecyclable,
			boolean includesInsignificant, boolean groupByBranch) {
	}
}
