package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins the repository tree with the file table. Selecting a tree node reloads the table's files,
 * and the table stays disabled while no tree node is selected or the view is inactive.
 */
public final class RepositoryTreeTable
implements Disposable, NodeSelector, PathListener {
  /** Logger. */ static private final Logger2 log = LoggerFactory.getLogger("norterex.repositoryTreeTable");

  /** Tree model and view. */ private final RepositoryTreeView tree;
  /** Collects the files of the current node. */ private final FileCollector fileCollector;
  /** Filter context. */ final ContentProvider context;

  /** Listener registered on the file models. */ TreeTableSynchronizer contextMenu;
  /** Status bar under table. */ HiddenFilesLabel statusBar;

  /** Table model and view. */ private AcceleratorTable table;
  /** Table filter handler. */ private AbstractField filterHandler;
  /** Active flag. */ private boolean active;

  /** Set while refreshing after a selection change. */ boolean refreshing;
  /** Set while a tree node is applied; suppresses reloading the files. */ private boolean suppressRefresh;

  /** Files to show. */ List files;
  /** Secondary files, added when a filter is set. */ List secondaryFiles;
  /** Result of the last file collection. */ HiddenFilesSummary collectorState;

  /** Node selection helper. */ private NodeSelector sorter;

  /**
   * Creates a repository tree table.
   *
   * @param _tools       the node painter of the tree
   * @param _content     the tree support
   * @param _service     the client context
   * @param _marker      the file handler
   * @param _fileStates  the file status source
   * @param _showHidden  show hidden files
   * @param _context     the filter context
   */
  public RepositoryTreeTable(@NotNull RepositoryNodePainter  _tools,
                             @NotNull RepositoryTreeSupport  _content,
                             @NotNull ClientContext          _service,
                             @NotNull FileHandler            _marker,
                             @NotNull FileStatusSource       _fileStates,
                             boolean                         _showHidden,
                             @NotNull ContentProvider        _context) {
    // Prepare
    super();
    // Nothing ever sets this false, so the enabled state depends only on whether the tree has a
    // selection.
    active = true;
    context = _context;
    // Create helpers
    tree           = new RepositoryTreeModel(this, _tools, _content.createTreeModel(), _service, _marker, _fileStates, _showHidden, ViewTarget.main);
    // The collector must exist before the first selection arrives, because a selected node
    // triggers reloadFiles, which uses it.
    fileCollector  = _content.createFileCollector();
    // Default selector
    sorter         = new DefaultNodeSelector();
    // Use this table as selector
    setSorter(this);
  } // RepositoryTreeTable(RepositoryNodePainter, RepositoryTreeSupport, ClientContext, FileHandler, FileStatusSource, boolean, ContentProvider)




  // Specified by: NodeSelector
  /** {@inheritDoc} */
  @Override
  public Set selectNodes(Collection _pr, Set _currentlySorted) {

    // Collect paths by root
    FileSet map = FileSet.create();
    // Groups the previously selected items' paths by root key, so matching only compares
    // paths from the same root.
    for (Iterator I = _currentlySorted.iterator(); I.hasNext();) {
      DatedProjectNode pz = (DatedProjectNode)I.next();
      UnixPath peer = pz.getModelPath();
      map.put(pz.getRootKey(), peer);
    } // for

    // Pick the matching items
    Set remove = new HashSet();
    // Keeps each new item whose path was among the old selection under the same root key. An
    // item with a null path is never kept.
    for (Iterator I = _pr.iterator(); I.hasNext();) {
      DatedProjectNode parent = (DatedProjectNode)I.next();
      Set currents = map.get(parent.getRootKey());
      UnixPath peer = parent.getModelPath();
      // This assumes the map returns a non-null set for a root key that had no previous selection;
      // the shown code does not check for null.
      if (peer != null && currents.contains(peer)) {
        remove.add(parent);
      } // if
    } // for

    // That's it
    return remove;
  } // selectNodes(Collection, Set)



  // Specified by: PathListener
  /** {@inheritDoc} */
  @Override
  public void event(@NotNull Set _paths) {

    // That's it
    refresh();
  } // event(Set)


  // Specified by: Disposable
  /** {@inheritDoc} */
  @Override
  public boolean isDisposed() {
    // The table is only checked once it has been set, so the view counts as disposed as soon as
    // either the tree or the table's composite is gone.
    return tree.isDisposed() || table != null && table.getControl().isDisposed();
  } // isDisposed()


  /** Closes the tree's repositories and removes its listeners; the tree is disposed afterwards. */
  public void dispose() {
    if (contextMenu != null) {
      contextMenu.cancel();
    } // if
    tree.closeAll();
  } // dispose()




  // External methods


  /**
   * Builds the control for this tree table.
   *
   * @param _parent  the parent composite
   *
   * @return the set returned by the tree
   */
  public Set buildControl(Composite _parent) {

    // Create it
    Set data = tree.createControl(_parent);

    // Refresh on selection changes
    getView().addSelectionListener((SelectionListener3) () -> {
      // While this flag is set, TreeFilterUpdater passes it to setItems, so a refresh caused by a
      // selection change can be handled differently from other refreshes.
      refreshing = true;
      try {
        refresh();
      } finally {
        refreshing = false;
      } // finally
    });

    // Return it
    return data;
  } // buildControl(Composite)



  /**
   * Returns the tree's view.
   *
   * @return the view
   */
  public AbstractNodeTree getView() {
    return tree.getTreeWidget();
  } // getView()


  /** Detaches the tree: closes its repositories and removes its listeners. */
  public void detach() {

    // Detach
    contextMenu.cancel();

    // Forwards
    tree.closeAll();
  } // detach()


  /**
   * Returns the current root of the filter handler.
   *
   * @return the root
   */
  public UiAction getCurrentRoot() {
    return filterHandler.createMenu();
  } // getCurrentRoot()


  // External methods
  /** Returns a copy of all table items. */
  public List getSelectedItems() {
    // Returns a copy of every item, not only the selected ones, so callers can change the list
    // without touching the table.
    return new ArrayList(table.getRows());
  } // getSelectedItems()


  /** Returns the number of rows in the table. */
  public int getRowCount() {
    return table.getRowCount();
  } // getRowCount()


  /**
   * Selects the specified table rows.
   *
   * @param _items  the items to select
   */
  public void showItems(Collection _items) {
    table.selectOnly(_items);
  } // showItems(Collection)


  /** Clears the table's painted cells: they are painted again from its rows. */
  public void redraw() {
    table.redraw();
  } // redraw()


  /**
   * Sets the popup menu showers of tree and table.
   *
   * @param _format  the shower for the tree
   * @param _filter  the shower for the table
   */
  public void applyFilters(final PopupMenuShower _format, PopupMenuShower _filter) {
    tree.onEvent(_format);
    applyFilter(_filter);
  } // applyFilters(PopupMenuShower, PopupMenuShower)


  /**
   * Sets the root of the table.
   *
   * @param _root  the new root
   */
  public void setRoot(@NotNull UiAction _root) {

    // Set it
    table.addActivationHandler(_root);
  } // setRoot(UiAction)


  /** Resets the tree model. */
  public void resetModel() {

    // Reset nodes        
    tree.reload();

    // Create it
    contextMenu = new TreeTableSynchronizer(this);
  } // resetModel()


  /**
   * Forwards the context to the listener.
   *
   * @param _kind  the context
   */
  public void handleMenu(RepoContext _kind) {

    // Forward menu handling
    contextMenu.handleMenu(_kind);
  } // handleMenu(RepoContext)


  /**
   * Sets the row selection listener of the table.
   *
   * @param _settings  the listener
   */
  public void setColumns(RowSelectionListener _settings) {
    table.addSelectionListener(_settings);
  } // setColumns(RowSelectionListener)


  /**
   * Selects the given item in the table.
   *
   * @param _project  the project
   */
  public void addItem(DatedProjectNode _project) {
    table.selectItem(_project);
  } // addItem(DatedProjectNode)


  /**
   * Returns the selected items.
   *
   * @return the selected items
   */
  @NotNull
  public List getVisibleItems() {

    // Prepare tree
    tree.flushUpdates();

    // Forward
    List result = table.getSelectedRows();

    // That's it
    return result;
  } // getVisibleItems()


  /**
   * Returns the first selected item or null.
   *
   * @return the item
   */
  @Nullable
  public DatedProjectNode getFirstSelected() {

    // Prepare tree
    tree.flushUpdates();

    // Forward
    List selections = table.getSelectedRows();

    // Load first
    DatedProjectNode result = (selections.size() > 0 ? (DatedProjectNode)selections.get(0) : null);

    // That's it
    return result;
  } //  getFirstSelected()


  /** Returns the table's control. */
  public Control getControl() {
    return table.getControl();
  } // getControl()


  /**
   * Creates the file filter and the status bar and lays them out in the composite.
   *
   * @param _itemFinder  the search box
   * @param _filter      the listener for the status bar
   * @param _content     the composite to populate
   *
   * @return the toolbar factory
   */
  public ToolbarFactory createView(SearchBox           _itemFinder,
                   BackgroundColorOptions _filter,
                   Composite            _content) {

    // Create status pair
    Control searcher = createFileFilter(_itemFinder, true, _content);
    Control selector = createStatusBar(_filter, _content);
    // Both helpers above need the table, so setTable must be called before this method.
    // createStatusBar also needs the filterHandler that createFileFilter creates, so the two calls
    // must stay in this order.
    ToolbarFactory help  = ToolbarFactory.forComposite(_content);

    // Call helper
    _content.setLayout(new ThreeColumnLayout(selector, searcher, help));

    // Return it
    return help;
  } // createView(SearchBox, BackgroundColorOptions, Composite)


  /**
   * Sets the tree tables' table.
   *
   * @param _table  the table
   */
  public void setTable(AcceleratorTable _table) {

    // Content
    table = _table;

    // Prepare
    table.applyAction(new TreeNodeFilter(context, false));
    // The filter factory is set before initialize, so the table starts with the node path filter
    // already in place.
    table.selectFirst();

    // Register
    FileDropSupport.install(this);
  } // setTable(AcceleratorTable)


  /**
   * Sets the search history of the filter.
   *
   * @param _filter  the search history
   */
  public void setFilter(SearchHistory _filter) {
    filterHandler.setSelected(_filter);
  } // setFilter(SearchHistory)


  /**
   * Installs the table drag support for a column.
   *
   * @param _col  the column
   * @param _hnd  the drag policy
   */
  public void sortColumn(int _col, DragSourcePolicy _hnd) {

    // Forward
    TableDragSupport.install(table, _col, _hnd);
  } // sortColumn(int, DragSourcePolicy)


  /** Updates the tree nodes. */
  public void updateNodes() {
    tree.layoutTree();
  } // updateNodes()


  /**
   * Returns the repository of the selected tree node.
   *
   * @return the repository or null
   */
  @Nullable
  public ManagedRepository getSelectedRepository() {
    RepositoryTreeNode node = tree.getSelectedNode();
    return node != null ? (ManagedRepository)node.getRepository() : null;
  } // getSelectedRepository()


  /** Returns the selected tree nodes. */
  public List getSelectedNodes() {
    return new ArrayList(tree.getSelectedNodes());
  } // getSelectedNodes()


  /** Returns the expanded peers of the tree. */
  public Set getExpandedPeers() {
    return tree.getOpenRepositories();
  } // getExpandedPeers()


  /** Returns the selected peers of the tree. */
  public Set getSelectedPeers() {
    return tree.getVisibleObjects();
  } // getSelectedPeers()


  /**
   * Adds a selection listener to the tree.
   *
   * @param _listener  the listener
   */
  public void addSelectionListener(SelectionListener3 _listener) {
    tree.addSelectionListener(_listener);
  } // addSelectionListener(SelectionListener3)


  /** Returns the visible peers of the tree. */
  public Set getVisiblePeers() {
    return tree.getAllChildObjects();
  } // getVisiblePeers()


  /**
   * Adds a tree listener.
   *
   * @param _listener  the listener
   */
  public void addTreeListener(NodeActivationListener _listener) {
    tree.addStateListener(_listener);
  } // addTreeListener(NodeActivationListener)


  /**
   * Removes a tree listener.
   *
   * @param _listener  the listener
   */
  public void removeTreeListener(NodeActivationListener _listener) {
    tree.removeStateListener(_listener);
  } // removeTreeListener(NodeActivationListener)


  /**
   * Returns the tree node of the file model.
   *
   * @param _model  the file model
   *
   * @return the node or null
   */
  @Nullable
  public RepositoryTreeNode findNode(FileModel _model) {
    return tree.findNodeByObject(_model);
  } // findNode(FileModel)


  /** Refreshes the tree nodes. */
  public void refreshNodes() {
    tree.refresh();
  } // refreshNodes()


  /**
   * Selects the tree node of the given item's repository.
   *
   * @param _node  the item
   */
  public void selectRepositoryOf(@NotNull DatedProjectNode _node) {

    // Search all roots
    for (Iterator I = tree.getOpenNodes().iterator(); I.hasNext();) {
      RepositoryTreeNode root = (RepositoryTreeNode)I.next();
      // Checks each root in turn and uses the first one whose path to the item is not empty.
      List path = root.findPathTo(_node, new ArrayList());
      if (path != null && path.size() > 0) {

        // Prefer the child with the same root
        RepositoryTreeNode target = (RepositoryTreeNode)path.get(0);
        // Moves one level down to the child whose repository has the same root key as the item. If
        // no child matches, the first path element is selected instead.
        for (Iterator J = target.getChildren().iterator(); J.hasNext();) {
          RepositoryTreeNode child = (RepositoryTreeNode)J.next();
          // Assumes every child's repository is a ManagedRepository; any other type causes a
          // ClassCastException here.
          if (((ManagedRepository)child.getRepository()).getRootKey().equals(_node.getRootKey())) {
            target = child;
            break;
          } // if
        } // for

        // Select it
        tree.selectNode(target);
        tree.revealNode(target);
        showSelection();
        return;
      } // if
    } // for

    // Not found
    throw new RegistrationException(_node + " not found");
  } // selectRepositoryOf(DatedProjectNode)


  /**
   * Selects the first selectable tree node on the path to the given item.
   *
   * @param _node  the item
   */
  public void selectNodeOf(@NotNull DatedProjectNode _node) {

    // Search all roots
    for (Iterator I = tree.getOpenNodes().iterator(); I.hasNext();) {
      RepositoryTreeNode root = (RepositoryTreeNode)I.next();
      List path = root.findPathTo(_node, new ArrayList());
      if (path != null) {
        // Walks the path in order and selects the first node whose repository can be selected.
        // Roots whose path has no such node are skipped.
        for (Iterator J = path.iterator(); J.hasNext();) {
          RepositoryTreeNode node = (RepositoryTreeNode)J.next();
          if (node.getRepository().isSelectable()) {

            // Select it
            tree.selectNode(node);
            tree.revealNode(node);
            showSelection();
            return;
          } // if
        } // for
      } // if
    } // for

    // Not found
    throw new RegistrationException(_node + " not found");
  } // selectNodeOf(DatedProjectNode)


  /**
   * Returns the tree nodes of the given set.
   *
   * @param _peers  the peers
   *
   * @return the nodes
   */
  public Set findNodes(Set _peers) {
    return tree.openRepositories(_peers);
  } // findNodes(Set)


  /**
   * Closes the given repositories of the tree.
   *
   * @param _peers  the peers
   */
  public void setExpandedPeers(Set _peers) {
    tree.closeRepositories(_peers);
  } // setExpandedPeers(Set)


  /**
   * Sets the root of the tree.
   *
   * @param _root  the root
   */
  public void setTreeRoot(UiAction _root) {
    tree.applyFilter(_root);
  } // setTreeRoot(UiAction)


  /**
   * Sets the root of the tree, passing false as flag.
   *
   * @param _root  the root
   */
  public void setTreeRootSilently(UiAction _root) {
    tree.selectMatching(_root, false);
  } // setTreeRootSilently(UiAction)


  /**
   * Adds an extension to the tree.
   *
   * @param _extension  the extension
   */
  public void addExtension(RepositoryResolver _extension) {
    tree.addRepository(_extension);
  } // addExtension(RepositoryResolver)


  /** Shows the selection of the tree. */
  public void showSelection() {
    tree.redraw();
  } // showSelection()


  /** Returns the tree. */
  public RepositoryTreeView getTree() {
    return tree;
  } // getTree()




  // Private methods


  /**
   * Creates the file filter control.
   *
   * @param _itemFinder  the search box
   * @param _showRoot    the flag passed to the search box
   * @param _content     the composite to populate
   *
   * @return the control
   */
  private Control createFileFilter(@NotNull SearchBox  _itemFinder,
                                   boolean             _showRoot,
                                   @NotNull Composite   _content) {

    // Make the find thingy
    Control result = _itemFinder.createControlWithDefaultWidth("File Filter", _showRoot, _content);

    // Attach to the table
    _itemFinder.attachKeyHandler(table.getControl());

    // Create it
    filterHandler = new TreeFilterUpdater(this, _itemFinder, table, null);

    // That's it
    return result;
  } // createFileFilter(SearchBox, boolean, Composite)


  /**
   * Filters the list.
   *
   * @param _list    the list
   * @param _filter  the filter
   *
   * @return the adapted list
   */
  List filterList(List _list, @Nullable ObjectFilter _filter) {

    // No filter
    if (_filter == null) {
      // With no filter, the list passed in is returned as is, not a copy.
      return _list;
    } // if

    // Alloc
    List result = new ArrayList(_list.size());

    // Add 'em
    for (Iterator I = _list.iterator(); I.hasNext();) {
      DatedProjectNode project = (DatedProjectNode)I.next();

      // Add it
      if (_filter.accepts(project)) {
        result.add(project);
      } // if

    } // for

    // That's it
    return result;
  } // filterList(List, NodeMatcher)


  /**
   * Creates the status bar.
   *
   * @param _filter   the listener for the status bar
   * @param _content  the composite to populate
   *
   * @return the control of the status bar
   */
  private Control createStatusBar(@NotNull BackgroundColorOptions _filter,
                                  @NotNull Composite           _content) {

    // Prepare
    statusBar = new HiddenFilesLabel(table, filterHandler, _filter, _content);

    // That's it
    return statusBar.getControl();
  } // createStatusBar(BackgroundColorOptions, Composite)


  /**
   * Sets the node selector used when reloading files.
   *
   * @param _sorter  the selector
   */
  private void setSorter(NodeSelector _sorter) {

    // Content
    sorter = _sorter;
  } // setSorter(NodeSelector)


  /** Refresh after change. */
  private void refresh() {

    // Remember state
    boolean wasShowing = table.isEnabled();

    // Forward
    reloadFiles();

    // Table got disabled
    if (wasShowing && !table.isEnabled() && tree.hasSelection() && tree.hasFocus()) {

      // Focus tree
      tree.redrawTree();
    } // if

    // Update enabled state
    updateEnabled();
  } // refresh()


  /**
   * Sets the popup menu shower of the table.
   *
   * @param _format  the shower
   */
  private void applyFilter(PopupMenuShower _format) {

    // Forward
    table.setCellStyler(_format);
  } // applyFilter(PopupMenuShower)


  /**
   * Applies the selected tree node and reloads the files.
   *
   * @param _peer  the node or null
   */
  void setSelectedNode(@Nullable RepositoryTreeNode _peer) {

    // Set with suppression
    suppressRefresh = true;
    // Applying the node calls back into reloadFiles through the tree. The flag skips that nested
    // reload so the files load only once, below. The finally block clears the flag even if apply
    // throws.
    try {

      // Forward
      tree.selectNode(_peer);
    } finally {
      suppressRefresh = false;
    } // finally

    // Update status
    if (_peer != null) {
      reloadFiles();
    } else {
      // With no node selected, the file lists become empty but not null, so TreeFilterUpdater
      // clears the rows instead of going down its null path.
      files          = Collections.emptyList();
      secondaryFiles = Collections.emptyList();
      filterHandler.search(false);
    } // else

    // Update enabled state
    updateEnabled();
  } // setSelectedNode(RepositoryTreeNode)


  /** Updates the enabled state of table and filter. */
  private void updateEnabled() {
    UiThread.checkSwtThread();
    tree.updateEnabledState();

    // Combine
    boolean enablable = (active && tree.hasSelection());
    // Skips the update when neither the table nor the filter would change. Because active is
    // always true, the first check always holds, and the decision rests on table.isEnabled alone.
    if (tree.hasSelection() == enablable && table.isEnabled() == enablable) {

      // Unchanged
      log.debug("ignored");

      // That's it
      return;
    } // if

    // Update table
    table.setEnabled(enablable);


    // Same for the filter
    filterHandler.setActive(enablable);
  } // updateEnabled()


  /**
   * Reloads the files of the current tree node. Selected items are kept where possible.
   */
  private void reloadFiles() {

    // Suppressed?
    if (suppressRefresh) {

      // Just that
      return;
    } // if


    // Prepare
    table.suspendUpdates();

    // Push
    Set visibles;
    Set initials;
    // The table is inside beginUpdate and endUpdate, so the collection and the filtering appear as
    // a single change. The finally block ends the update even if collection throws.
    try {

      // Load
      files          = new ArrayList();
      secondaryFiles = new ArrayList();
      // Replaces both lists with new, empty ones before collecting, so TreeFilterUpdater never
      // sees a partial or null list after this point.
      collectorState = fileCollector.collectFiles(tree.getSelectedNode(), files, secondaryFiles);

      // Keep selected
      initials = new HashSet(table.getSelectedRows());

      // Filter
      filterHandler.search(false);

      // Add the items matching the former selection
      visibles = new HashSet(table.getSelectedRows());
      // The new selection combines what the filter left selected with the new items whose file
      // models were selected before, as found by selectNodes through the sorter.
      visibles.addAll(sorter.selectNodes(table.getRows(), initials));

    } finally {

      // Release
      table.resumeUpdates();
    } // finally

    // Apply
    table.selectOnly(visibles);
    // selectOnly leaves an emptied selection untold, and the filter's own event came while updates
    // were suspended: the selection listeners learn of it here.
    if (visibles.isEmpty() && !initials.isEmpty()) {
      table.fireSelectionEvent();
    } // if

    // Refresh
    table.redraw();
  } // reloadFiles()

} // RepositoryTreeTable
