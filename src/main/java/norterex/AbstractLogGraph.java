package norterex;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the controllers of a log's commit graph: loads the graph in the background, loads more
 * of it as the table scrolls towards its end, and shows the graph in the panel on the SWT thread.
 * The subclass names the graph source and how it is loaded.
 */
public abstract class AbstractLogGraph {
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.graph");

	private final TaskContext context;
	private final AbstractRefsPanel panel;
	private final EdtHolder callback;
	private final List<Callback3> listeners = new CopyOnWriteArrayList<>();

	/**
	 * The number of rows the panel showed at its last refresh; a load that has more shows them
	 * before it ends.
	 */
	private volatile int shownRows;
	private volatile boolean disposed;

	/**
	 * Whether a view shows the panel; its first refresh with a graph then starts {@link #initialize}.
	 */
	private boolean viewAttached;
	private boolean initialized;

	protected AbstractLogGraph(@NotNull TaskContext context, @NotNull AbstractLogFilter filter, @NotNull AbstractRefsPanel panel,
			@NotNull EventBus eventBus, @NotNull EdtHolder callback) {
		this.context = context;
		this.panel = panel;
		this.callback = callback;
	}

	/**
	 * Loads the graph with the given commits in it, in the calling thread, and shows it.
	 *
	 * @param refs the commits the graph must hold
	 */
	public abstract void loadCommits(Set refs, RefreshMode mode, ProgressMonitor progress, CancelToken token) throws NorteRexException;

	/**
	 * Whether a refresh may apply the revelation.
	 */
	protected abstract boolean canRefresh(Revelation context);

	/**
	 * Prepares the graph to be shown; called on the SWT thread before the panel shows its rows.
	 */
	protected abstract void showResult(AbstractGraph graph);

	/**
	 * Whether the table, scrolled to the row at the limit, needs more of the graph; if so the
	 * source is set up to load more.
	 */
	protected abstract boolean acceptSelection(NodeSource source, GraphPanel table, int limit);

	/**
	 * Loads the graph of the source again, in the calling thread.
	 */
	protected abstract void loadGraph(NodeSource source, ProgressMonitor monitor, CancelToken token) throws NorteRexException;

	/**
	 * The source of the graph shown; null while there is none.
	 */
	@Nullable
	public abstract NodeSource getSource();

	@NotNull
	public AbstractRefsPanel getPanel() {
		return panel;
	}

	/**
	 * Called after every refresh of the rows, for example to apply the search of a filter bar
	 * to them.
	 */
	public void addListener(@NotNull Callback3 listener) {
		listeners.add(listener);
	}

	/**
	 * Loads more of the graph when the table scrolls near its end. Called once the panel is
	 * attached; a second call does nothing.
	 */
	public void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		GraphPanel table = panel.getTable();
		table.addVisibleRangeListener((firstIndex, lastIndex) -> {
			NodeSource source = getSource();
			if (source != null && acceptSelection(source, table, lastIndex)) {
				submit(createRefreshTask(null), true, ProgressMonitor.NO_OP, CancelToken.NEVER);
			}
		});
	}

	/**
	 * Ties the controller to the view (tab) that shows its panel. The view builds the panel's
	 * table with its control and then refreshes; from the first refresh that shows a graph on,
	 * the graph loads more as the table scrolls.
	 */
	public void attachView(@NotNull AbstractRefsPanel panel, @NotNull FocusGroupPanel view) {
		Assertions.check(panel == this.panel);
		viewAttached = true;
	}

	/**
	 * Stops showing results of loads still running.
	 */
	public void dispose() {
		disposed = true;
	}

	/**
	 * Shows the graph of the source again. Runs on the SWT thread.
	 */
	public void refresh() {
		refreshInternal(null, false, false);
	}

	/**
	 * Shows the graph of the source in the panel and applies the revelation, if the refresh may.
	 * Runs on the SWT thread.
	 *
	 * @param keepLeft  whether the refresh brings a selection of its own
	 * @param keepRight whether the refresh keeps the selection as it is
	 */
	protected void refreshInternal(@Nullable Revelation revelation, boolean keepLeft, boolean keepRight) {
		UiThread.checkSwtThread();
		if (disposed || panel.isDisposed()) {
			return;
		}
		NodeSource source = getSource();
		if (source == null) {
			panel.clearTable();
			shownRows = 0;
		}
		else {
			AbstractGraph graph = source.getSource();
			showResult(graph);
			panel.setGraph(graph, revelation != null && canRefresh(revelation) ? revelation : null, keepLeft, keepRight);
			shownRows = graph.getNodes().size();
			// The view has built the panel's table by now, so loading on scroll can start.
			if (viewAttached) {
				initialize();
			}
		}
		for (Callback3 listener : listeners) {
			listener.run();
		}
	}

	/**
	 * Tells a load of the graph to hand over what it has so far while that is more than the panel
	 * shows, and shows it.
	 */
	@NotNull
	protected TaskHandle createRefreshCondition() {
		return new TaskHandle() {
			@Override
			public boolean accepts(IndexedValue2 value) {
				return !disposed && value.getCount() > shownRows;
			}

			@Override
			public void fail() {
				UiThread.asyncExecUnless(() -> refreshInternal(null, false, false), panel);
			}
		};
	}

	/**
	 * A task that loads the graph of the source again and shows it with the revelation.
	 */
	@NotNull
	protected Action createRefreshTask(@Nullable Revelation revelation) {
		return (monitor, cancelToken) -> {
			NodeSource source = getSource();
			if (source != null) {
				loadGraph(source, monitor, cancelToken);
			}
			UiThread.syncExecUnless(() -> refreshInternal(revelation, revelation != null, false), panel);
		};
	}

	/**
	 * Runs the task in the background.
	 *
	 * @param showErrors whether a failure is shown to the user rather than only logged
	 */
	protected void submit(@NotNull Action task, boolean showErrors, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) {
		context.execute(() -> {
			try {
				task.run(monitor, token);
			}
			catch (NorteRexException ex) {
				if (showErrors) {
					ErrorDialogs.showErrorLater(ex, false, callback.asShellSource());
				}
				else {
					LOG.warn(ex.getMessage(), ex);
				}
			}
		});
	}
}
