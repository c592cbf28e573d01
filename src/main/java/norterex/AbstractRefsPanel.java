package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the panels that show the rows of a commit graph in a table, the log's commit list and
 * the ref tree: holds the graph shown and its rows, the coloring, the columns and the listeners,
 * and has the subclass build the table and pick the row a refresh selects. All calls but the
 * constructor run on the SWT thread.
 *
 * @param <R> the type of the rows
 */
public abstract class AbstractRefsPanel<R extends LogRow> implements Disposable {

	private final List<ContentListener> contentListeners = new CopyOnWriteArrayList<>();
	private final List<RowSelectionListener3> selectionListeners = new CopyOnWriteArrayList<>();
	private final ChangeListenerList<AbstractRefsPanel> changeListeners = new ChangeListenerList<>();
	private final ChangeListenerList<AbstractRefsPanel> reloadListeners = new ChangeListenerList<>();

	/**
	 * Whether a row shows all its refs; otherwise only the refs that are roots of the graph.
	 */
	boolean showAllRefs;

	/**
	 * The graph the rows come from; null until the first one is shown.
	 */
	@Nullable
	AbstractGraph filter;

	private GraphConsumer colorProvider;
	@Nullable
	private ColumnSet columns;
	private List<R> rows = new ArrayList<>();
	@Nullable
	private GraphPanel table;
	@Nullable
	private GraphPanelModel panelModel;
	@Nullable
	private WaitCursorManager waitCursorManager;

	protected AbstractRefsPanel(boolean showAllRefs, @NotNull Settings settings, @NotNull GraphConsumer colorProvider) {
		this.showAllRefs = showAllRefs;
		this.colorProvider = colorProvider;
	}

	/**
	 * The refs of a row that the row shows, from the refs given.
	 */
	protected abstract List filterRefs(@NotNull List refs);

	/**
	 * Builds the table in the composite; called once, by {@link #attach}.
	 *
	 * @param revealListener told of a commit to show that no row has
	 */
	protected abstract GraphPanel createTable(RefPairSource refPairs, Composite composite, RevealListener revealListener, WaitCursorManager waitCursorManager);

	/**
	 * Picks the row that a refresh selects instead of the rows selected before it.
	 *
	 * @param rows       the rows before the refresh
	 * @param selected   the rows selected before the refresh
	 * @param keepLeft   whether the refresh brings a selection of its own
	 * @param candidates the rows after the refresh
	 * @param keepRight  whether the refresh keeps the selection as it is
	 * @return the row with whether it counts as chosen by the user, or null to keep the selection
	 */
	@Nullable
	protected abstract BlockSplit computeRows(@NotNull List rows, @NotNull Set selected, boolean keepLeft, @NotNull List candidates, boolean keepRight);

	/**
	 * Called when another graph, with its refs, is about to be shown.
	 */
	protected void onRefsChanged() {
	}

	/**
	 * Called with the rows of the graph once the table shows them.
	 */
	protected void onRefsUpdated(List rows) {
	}

	/**
	 * Builds the table in the parent; the panel is used only after this.
	 *
	 * @param rootRefFilter tells which refs are roots of the graph shown
	 */
	public void attach(@NotNull Composite parent, @NotNull RevealListener revealListener, @NotNull RootRefFilter rootRefFilter) {
		Assertions.check(table == null);
		waitCursorManager = new WaitCursorManager();
		GraphPanel newTable = createTable(new RootRefPairs(this, rootRefFilter), parent, revealListener, waitCursorManager);
		waitCursorManager.addControl(newTable.getControl());
		newTable.addModelListener(this::fireContentChanged);
		newTable.addSelectionListener(this::fireSelectionChanged);
		table = newTable;
		panelModel = new GraphPanelModel(newTable);
	}

	@NotNull
	public GraphPanel getTable() {
		return Assertions.checkNotNull(table);
	}

	@NotNull
	public Control getControl() {
		return getTable().getControl();
	}

	@NotNull
	public GraphPanelModel getPanelModel() {
		return Assertions.checkNotNull(panelModel);
	}

	/**
	 * Shows the wait cursors of the panel's work on the table.
	 */
	@NotNull
	public WaitCursorManager getWaitCursorManager() {
		return Assertions.checkNotNull(waitCursorManager);
	}

	@Override
	public boolean isDisposed() {
		return table != null && table.isDisposed();
	}

	/**
	 * Shows the wait cursor of the panel also on the controls of the status source.
	 */
	public void setStatusSource(@NotNull WaitCursorManager statusSource) {
		Assertions.checkNotNull(waitCursorManager).addManager(statusSource, 0);
	}

	/**
	 * The columns whose visibility the options menu switches.
	 */
	protected void setColumns(@NotNull ColumnSet columns) {
		this.columns = columns;
	}

	public void fillMenu(@NotNull MenuBuilder menu) {
		if (columns != null) {
			columns.addVisibleColumns(menu);
		}
	}

	/**
	 * Runs the action on a click on a row.
	 */
	public void addAction(@NotNull UiAction action) {
		getTable().bindCanvasListener(action);
	}

	/**
	 * Runs the action on a double click on a row and on Enter.
	 */
	public void setDefaultAction(@NotNull UiAction action) {
		getTable().bindActionAndKeys(action);
	}

	public void setEnabled(boolean enabled) {
		getTable().setEnabled(enabled);
	}

	@NotNull
	public GraphConsumer getColorProvider() {
		return colorProvider;
	}

	public void setColorProvider(@NotNull GraphConsumer colorProvider) {
		this.colorProvider = colorProvider;
		// The scheme lays out the lanes it colors from the graph shown.
		if (filter != null) {
			colorProvider.setGraph(filter);
		}
		refresh();
		changeListeners.notifyListeners(this);
	}

	public boolean isShowAllRefs() {
		return showAllRefs;
	}

	public void setShowAllRefs(boolean showAllRefs) {
		if (this.showAllRefs == showAllRefs) {
			return;
		}
		this.showAllRefs = showAllRefs;
		refresh();
		changeListeners.notifyListeners(this);
	}

	/**
	 * The graph the rows come from; null before the first one is shown.
	 */
	@Nullable
	public AbstractGraph getFilter() {
		return filter;
	}

	/**
	 * Told when the rows of the table change.
	 */
	public void addListener(@NotNull ContentListener listener) {
		contentListeners.add(listener);
	}

	/**
	 * Told when the selected rows change.
	 */
	public void addSelectionListener(@NotNull RowSelectionListener3 listener) {
		selectionListeners.add(listener);
	}

	/**
	 * Told, with the panel, when how the rows are shown changes: the coloring or the refs shown.
	 */
	public void addListener(@NotNull DateChangeListener listener) {
		changeListeners.add(listener);
	}

	/**
	 * Told, with the panel, when the rows of another graph are shown.
	 */
	public void addReloadListener(@NotNull DateChangeListener listener) {
		reloadListeners.add(listener);
	}

	/**
	 * Shows the rows of the graph, keeping the selection or moving it to the row
	 * {@link #computeRows} picks, then to the commits of the revelation.
	 */
	void setGraph(@NotNull AbstractGraph graph, @Nullable Revelation revelation, boolean keepLeft, boolean keepRight) {
		UiThread.checkSwtThread();
		GraphPanel panelTable = getTable();
		boolean reloaded = graph != filter;
		if (reloaded) {
			onRefsChanged();
		}
		filter = graph;
		// The color scheme takes the graph before its rows are painted.
		colorProvider.setGraph(graph);
		List oldRows = panelTable.getItems();
		Set selected = panelTable.getSelectedSet();
		rows = new ArrayList<>(graph.getNodes());
		panelTable.setItems(rows, false);
		BlockSplit choice = computeRows(oldRows, selected, keepLeft, rows, keepRight);
		if (choice != null) {
			panelTable.setSelectedItems((Boolean) choice.getSecond(), choice.getFirst());
		}
		if (revelation != null) {
			reveal(revelation);
		}
		onRefsUpdated(rows);
		if (reloaded) {
			reloadListeners.notifyListeners(this);
		}
	}

	/**
	 * Selects the rows of the revelation's commits that the table shows, next to the selection
	 * when the revelation asks to keep it.
	 */
	void reveal(@NotNull Revelation revelation) {
		Set commits = revelation.getCommits();
		Set selection = RevealMode.PRESERVE.equals(revelation.getContext()) ? getTable().getSelectedSet() : new HashSet();
		for (R row : getVisibleRows()) {
			if (commits.contains(row.getKey())) {
				selection.add(row);
			}
		}
		getTable().setSelectedItems(true, selection);
	}

	/**
	 * The rows of the graph shown, in their order.
	 */
	@NotNull
	public List<R> getRows() {
		return new ArrayList<>(rows);
	}

	/**
	 * The rows the table shows; these lag behind {@link #getRows} until {@link #updateView}.
	 */
	@NotNull
	public List<R> getVisibleRows() {
		return table != null ? table.getItems() : Collections.emptyList();
	}

	/**
	 * Takes the rows off the panel.
	 *
	 * @param updateView whether the table drops them at once rather than on {@link #updateView}
	 */
	public void removeRows(@NotNull Collection removed, boolean updateView) {
		rows.removeAll(removed);
		if (updateView) {
			updateView();
		}
	}

	/**
	 * Has the table show the rows of the panel.
	 */
	public void updateView() {
		getTable().setItems(rows, false);
	}

	/**
	 * Drops all rows; the next refresh of the graph shows them anew.
	 */
	public void clearTable() {
		rows = new ArrayList<>();
		if (table != null) {
			table.setItems(rows, false);
		}
	}

	/**
	 * Repaints the rows, after their coloring or refs changed.
	 */
	public void refresh() {
		if (table != null) {
			table.redraw();
		}
	}

	/**
	 * The selected rows, in their order.
	 */
	@NotNull
	public List<R> getSelection() {
		return table != null ? table.getSelectedItems() : Collections.emptyList();
	}

	public void select(@NotNull R row) {
		getTable().setSelectedItems(true, row);
	}

	/**
	 * The row of the commit, or null when no row has it.
	 */
	@Nullable
	public R findRow(@NotNull TextSource2 commit) {
		for (R row : rows) {
			if (commit.equals(row.getKey())) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Tells the selection listeners of the selection as it is, so that views bound after the
	 * table start in step with it.
	 */
	public void initSelection() {
		fireSelectionChanged();
	}

	private void fireContentChanged() {
		for (ContentListener listener : contentListeners) {
			listener.contentChanged();
		}
	}

	private void fireSelectionChanged() {
		for (RowSelectionListener3 listener : selectionListeners) {
			listener.rowSelectionChanged();
		}
	}
}
