/*
 * Shows the branch nodes that a RefViewHelper supplies in a tree under one fixed root node, and
 * keeps selection and expansion across rebuilds. createControl must run first, because it creates
 * the treeView that nearly every other method uses. bind then loads the sort order and rebuilds
 * the tree whenever "branches" settings events arrive. setContent, refresh and those events all go
 * through rebuildTree, which diffs the node set before and after branchSource refills the root,
 * decides what to reselect and expand, and applies the selection last. When a RefStateProvider is
 * given, its changes repaint every node, and a single newly added branch can be made visible in
 * it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Displays the branches of the content in a tree.
 */
final class BranchBrowser {

	private static final Logger2 log = LoggerFactory.getLogger( "norterex.branchmanager" );

	private final ListenerList contentListeners;

	private final PopupMessage balloonManager;

	/**
	 * The sort listeners to notify when the branch sort order setting changes.
	 */
	final List sortListeners = new ArrayList();

	private final RefViewHelper branchSource;

	/**
	 * The branch model, or null if branch states cannot be changed.
	 */
	@Nullable
	private final RefStateProvider model;

	private final DateFormatSource sessionContext;

	private final TreeItemColorProvider viewFactory;

	private final GraphNode3 rootNode;

	/**
	 * Wait indicator on the tree control, switched on while filtered is true; it stays null until
	 * createControl runs.
	 */
	private WaitCursorHandle filterToggle;

	CommitListTree treeView;

	private boolean filtered;

	/**
	 * Stays true until the first rebuild with non-null content has done the initial expand, and is
	 * set back to true whenever content becomes null.
	 */
	private boolean needsInitialSelect = true;

	private Object content;

	/**
	 * Passed to branchSource on each rebuild and replaced by loadSortSettings.
	 */
	SortOrder sortOrder = SortOrder.BY_NAME;

	GraphTreeModel treeModelAdapter;

	/**
	 * @param model
	 *             The branch model, or null if branch states cannot be changed.
	 */
	public BranchBrowser( @NotNull RefViewHelper branchSource, @Nullable RefStateProvider model, @NotNull DateFormatSource sessionContext, @NotNull TreeItemColorProvider viewFactory ) {

		this.contentListeners = new ListenerList();
		this.balloonManager = new PopupMessage();

		this.branchSource = branchSource;
		this.model = model;
		this.sessionContext = sessionContext;
		this.viewFactory = viewFactory;

		// Without a model no listener is added, and rebuildTree skips making a new branch visible.
		if ( model != null ) {
			model.addListener( new BranchBrowserModelListener( this ) );
		}

		// The same root node is kept for the browser's whole life and is refilled in place by each
		// rebuild.
		rootNode = new GraphNode3( new RootNode( null ) );

	}

	/**
	 * Returns the items of the selected nodes that are TreeItem2, in selection order; group and
	 * other nodes are skipped.
	 */
	public List getBranches() {

		List result = new ArrayList();
		for ( Object o : (treeView.getSelectedNodes()) ) {
			GraphNode3 node = ( GraphNode3 ) o;
			Node3 item = node.getItem();
			if ( item instanceof TreeItem2 ) {
				result.add( ( TreeItem2 ) item );
			}
		}

		return result;

	}

	public Set getSelectedBranchItems() {

		return collectRepositoryItems( treeView.getSelectedNodes() );

	}

	/**
	 * Collects the GroupItems among the root's direct children, which is the list isGrouped
	 * returns, as getAllNodes also uses it; checkNotNull fails if no root is set.
	 */
	public Set getSelectedDescendants() {

		return collectRepositoryItems( ( ( GraphNode3 ) Assertions.checkNotNull(treeView.getRoot()) ).isGrouped() );

	}

	public Control createControl( @NotNull Composite parent ) {

		treeModelAdapter = new GraphTreeModel( model, sessionContext, viewFactory );
		treeView = CommitListTree.createUnsorted( parent, false, new Point( 100, 100 ), treeModelAdapter );
		treeModelAdapter.registerTree( treeView.getTree() );

		treeView.requestFocus();
		treeView.setRootVisible( false );
		ItemNavigator.create( treeView, new TreeNodeCollector( this ) );

		treeView.setRoot( rootNode );
		filterToggle = WaitCursorManager.forControl( 3, treeView.getControl() );

		return treeView.getTree();

	}

	public void refreshWithSelection( @Nullable ListUpdater changeExecutor, @NotNull ActionLookup actions ) {

		// With no header source there are no root items, so no action listeners are added and the
		// context menu gets an empty list.
		List rootItems = createRootItems( treeModelAdapter.getHeader() );
		for ( Object rootItem : rootItems ) {
			treeView.addActionListener( (UiAction) rootItem );
		}
		treeView.setContextMenu( new BranchContextMenuBuilder( this, changeExecutor, actions, rootItems ) );

	}

	public void addRow( @NotNull DoubleClickHandler doubleClickHandler ) {

		treeView.setDoubleClickHandler( doubleClickHandler );

	}

	public void addItem( @NotNull UiAction actionListener ) {

		treeView.addActionListener( actionListener );

	}

	public void addPanel( @NotNull SelectionListener3 listener ) {

		treeView.addSelectionListener( listener );

	}

	public boolean isDisposed() {

		return treeView.isDisposed();

	}

	/**
	 * Sets whether the view is filtered.
	 */
	public void setFiltered( boolean filtered ) {

		// The call is checked to run on the SWT thread; a repeated value returns early, so the
		// wait indicator only toggles on a real change.
		UiThread.checkSwtThread();
		if ( this.filtered == filtered ) {
			return;
		}

		this.filtered = filtered;
		filterToggle.setWaiting( filtered );

	}

	public void setContent( @Nullable Object content ) {

		if ( log.isDebugEnabled() ) {
			log.debug( "Settings content: " + content );
		}

		// The field is set before the rebuild because rebuildTree reads it; listeners fire only
		// after the tree is rebuilt.
		this.content = content;

		refreshTree();
		contentListeners.fire( this );

	}

	/**
	 * Rebuilds the tree from the current content and updates the UI.
	 */
	public void refresh() {

		refreshTree();

	}

	public void redrawTree() {

		treeView.getTree().redraw();

	}

	public void addContentListener( DateChangeListener listener ) {

		contentListeners.add( listener );

	}

	public Control getControl() {

		return treeView.getControl();

	}

	@Nullable
	public Object getContent() {

		return content;

	}

	public void bind( @NotNull Settings settings, @NotNull EventBus eventBus, @NotNull ObjectBiConsumer handlerRegistry ) {

		loadSortSettings( settings );

		// The sort order is reread before the rebuild so the tree uses the new order, and content
		// listeners are notified afterwards.
		PathListener l = ( Set<String> keys ) -> {

			loadSortSettings( settings );
			refreshTree();
			contentListeners.fire( this );

		};
		eventBus.addListener( "branches", l );
		// Removes l from the bus when this tree event fires.
		treeView.getTree().addListener( 12, ( e ) -> {
			eventBus.removeListener( l );
		} );

		branchSource.init( settings, eventBus, handlerRegistry );
		handlerRegistry.consume( ActionIds.branchesSortByName,         new SortRefsOption( this, SortOrder.BY_NAME,                    settings, eventBus ) );
		handlerRegistry.consume( ActionIds.branchesSortByNameReversed, new SortRefsOption( this, SortOrder.BY_NAME_NUMBERS_REVERSED, settings, eventBus ) );
		handlerRegistry.consume( ActionIds.branchesSortByTime,         new SortRefsOption( this, SortOrder.BY_DATE,                    settings, eventBus ) );

	}

	@NotNull
	public MenuFiller createContextMenu( @NotNull ActionLookup actions ) {

		MenuFiller source = this.branchSource.createView( actions );
		// The returned filler adds the three sort actions unconditionally and appends the source's
		// entries only when createView returned a filler.
		MenuFiller sortMenu = ( menu ) -> {

			menu.add( actions.get( ActionIds.branchesSortByName         ) );
			menu.add( actions.get( ActionIds.branchesSortByNameReversed ) );
			menu.add( actions.get( ActionIds.branchesSortByTime         ) );
			if ( source != null ) {
				source.fillMenu( menu );
			}

		};
		return sortMenu;

	}

	public void selectBranchAndNotify( @NotNull String group, @NotNull String message, @NotNull Runnable trigger ) {

		// Searches breadth-first for the first GroupItem whose name equals group; if none matches,
		// nothing is selected or shown.
		List allNodes = getAllNodes();
		List selected = treeView.getSelectedNodes();
		for ( Object allNode : allNodes ) {
			GraphNode3 node = ( GraphNode3 ) allNode;
			Node3 item = node.getItem();
			boolean isTarget = item instanceof GroupItem && ( ( GroupItem ) item ).name().equals( group );
			if ( !isTarget ) {
				continue;
			}

			boolean found_ = false;
			for ( Object o : selected ) {
				GraphNode3 activeNode = ( GraphNode3 ) o;
				// getIndex serves as the parent, as in rebuildTree; if a selected node already
				// sits directly under the group, the selection is left alone.
				if ( activeNode.getIndex() == node ) {
					found_ = true;
					break;
				}
			}
			if ( !found_ ) {
				treeView.setSelectedNode( node );
				treeView.setExpanded( node, true );
			}

			// The tooltip is shown for the first match whether or not the selection changed, and
			// the method returns.
			balloonManager.showTooltip( message, PopupPlacement.CENTER, true, treeView.getTree(), trigger );
			return;
		}

	}

	private void loadSortSettings( @NotNull Settings settings ) {

		// byDate wins over numbersReversed: both true gives BY_DATE, only numbersReversed gives
		// BY_NAME_NUMBERS_REVERSED, and neither gives BY_NAME.
		boolean sortByTimestamp = settings.getBoolean( "branches.sortRefs.byDate", false );
		boolean sortNumbersReversed = settings.getBoolean( "branches.sortRefs.numbersReversed", false );
		sortOrder = sortByTimestamp ? SortOrder.BY_DATE : sortNumbersReversed ? SortOrder.BY_NAME_NUMBERS_REVERSED : SortOrder.BY_NAME;

		// Each entry is cast to SortRefsOption, so only those may be added to sortListeners.
		for ( Object o : sortListeners ) {
			SortRefsOption handler = ( SortRefsOption ) o;
			handler.refreshChecked();
		}

	}

	/**
	 * Breadth-first walk from the tree's root with a LinkedList as queue; the root itself is the
	 * first entry of the result.
	 */
	final List getAllNodes() {

		GraphNode3 rootNode = ( GraphNode3 ) treeView.getRoot();

		List testSet = new LinkedList();
		testSet.add( rootNode );

		List allNodes = new ArrayList();

		while ( testSet.size() > 0 ) {
			GraphNode3 node = ( GraphNode3 ) testSet.remove( 0 );
			testSet.addAll( node.isGrouped() );

			allNodes.add( node );
		}
		return allNodes;

	}

	/**
	 * @param source
	 *            The source of the tree, or null.
	 */
	private List createRootItems( @Nullable ItemSource2 source ) {

		if ( source == null ) {
			return Collections.emptyList();
		}

		// Wraps the source in a BranchFilterModel and returns its toggle action as the only root
		// item.
		return Collections.singletonList( ( new BranchFilterModel( this, source ) ).toggleAction() );

	}

	/**
	 * Keeps only the GroupItem items of the given nodes; the HashSet drops duplicates.
	 */
	private Set collectRepositoryItems( List selectedNodes ) {

		Set result = new HashSet();
		for ( Object selectedNode : selectedNodes ) {
			GraphNode3 node = ( GraphNode3 ) selectedNode;
			Node3 item = node.getItem();
			if ( item instanceof GroupItem ) {
				result.add( ( GroupItem ) item );
			}
		}

		return result;

	}

	private void refreshTree() {

		long t0 = System.currentTimeMillis();

		rebuildTree();

		if ( log.isDebugEnabled() ) {
			long t1 = System.currentTimeMillis();
			log.debug( "Branch browser update took " + ( t1 - t0 ) + "ms" );
		}

	}

	/**
	 * Works in a fixed order: capture the old nodes and selection, refill the root, diff, choose
	 * the selection, choose the expansion, then expand and select.
	 */
	private void rebuildTree() {

		// The old node set and the best old branch are taken before the refill, because afterwards
		// only the new nodes are reachable.
		Set oldNodeSet = new HashSet( getAllNodes() );
		GraphNode3 oldNode = findBestBranchNode( oldNodeSet );

		Set oldItems = new HashSet();
		List selectedNodes = treeView.getSelectedNodes();
		// Remembers the names rather than the nodes of selected branches, so they can be matched
		// against freshly built nodes later.
		for ( Object selectedNode1 : selectedNodes ) {
			GraphNode3 activeNode = ( GraphNode3 ) selectedNode1;
			Node3 item = activeNode.getItem();
			if ( item instanceof TreeItem2 ) {
				oldItems.add( ( ( TreeItem2 ) item ).name() );
			}
		}

		Set groupNodes = new HashSet();
		Set itemSet = new HashSet();

		// The finally block ends the update even if apply throws.
		treeView.beginUpdate();
		try {
			if ( content != null ) {
				// apply fills the root's children for the content and sort order, and collects
				// branch nodes into itemSet.
				branchSource.apply( content, rootNode, sortOrder, itemSet );
				groupNodes.addAll( GraphNode3.childrenOfType( rootNode, GroupItem.class ) );
			}
			else {
				rootNode.setChildren( Collections.emptyList() );
			}
		}
		finally {
			treeView.endUpdate();
		}

		// The selection as the tree reports it after the refill; it may be empty once the old
		// nodes are gone.
		List selectedNodes1 = treeView.getSelectedNodes();
		for ( Object o : selectedNodes1 ) {
			GraphNode3 activeNode = ( GraphNode3 ) o;
			Node3 item = activeNode.getItem();
			if ( item instanceof TreeItem2 ) {
				oldItems.add( item );
			}
		}

		List listNodes = getAllNodes();

		// Careful, removeAll affects the set so copying is necessary.
		Set toAdd = new HashSet( listNodes );
		// toAdd holds nodes present only after the refill, and toRemove holds nodes present only
		// before it.
		toAdd.removeAll( oldNodeSet );
		Set toRemove = new HashSet( oldNodeSet );
		toRemove.removeAll( new HashSet( listNodes ) );
		Set selection = new HashSet( selectedNodes1 );

		GraphNode3 previous = ( GraphNode3 ) CollectionUtils.firstOrNull( selectedNodes );
		GraphNode3 removedNode = findBestBranchNode( toRemove );
		GraphNode3 newNode = findBestBranchNode( toAdd );
		// Rename guess: the selection was lost, and the refill removed exactly two nodes, the old
		// selection among them, and added exactly three; if the best removed and the best added
		// branch differ in name, the best added one is selected.
		if ( selectedNodes1.isEmpty() && previous != null ) {
			if ( removedNode != null && newNode != null && removedNode != previous && ( toRemove.size() == 2 && toAdd.size() == 3 && toRemove.contains( previous ) ) ) {
				TreeItem2 oldItem = ( TreeItem2 ) removedNode.getItem();
				TreeItem2 newItem = ( TreeItem2 ) newNode.getItem();
				boolean pearlRenamed = !Objects.equals( oldItem.name(), newItem.name() );
				if ( pearlRenamed ) {
					// The branch was probably renamed, so select the new node.
					selection.add( newNode );
				}
			}
		}

		// Otherwise every new branch node whose name was selected before is reselected; the cast
		// requires itemSet to hold only TreeItem2 nodes.
		if ( selection.isEmpty() && oldItems.size() > 0 ) {
			for ( Object o : (itemSet) ) {
				GraphNode3 gitItem = (GraphNode3) o;
				if ( oldItems.contains( ( ( TreeItem2 ) gitItem.getItem() ).name() ) ) {
					selection.add( gitItem );
				}
			}
		}

		if ( selection.isEmpty() && toAdd.size() == 1 && toRemove.size() == 1 && Objects.equals( toAdd, selectedNodes ) ) {
			selection.addAll( toAdd );
		}

		// Without a model, the first build with content selects the best branch when nothing else
		// was selected.
		GraphNode3 gitItem = findBestBranchNode( itemSet );
		boolean needToMakeSelection = selection.isEmpty() && model == null && needsInitialSelect && gitItem != null;
		if ( needToMakeSelection ) {
			selection.add( gitItem );
		}

		Set toExpand = new HashSet();
		// Only the first build with content expands the group that branchSource.findRef picks
		// among the root's GroupItem children.
		if ( content != null && this.needsInitialSelect ) {
			this.needsInitialSelect = false;
			Map groups = new HashMap( groupNodes.size() );
			for ( Object groupNode : groupNodes ) {
				GraphNode3 itemNode = ( GraphNode3 ) groupNode;
				groups.put( itemNode.getItem(), itemNode );
			}

			GroupItem chosen = branchSource.findRef( groups.keySet() );
			if ( chosen != null ) {
				GroupItem repositoryItem = chosen;
				GraphNode3 node = ( GraphNode3 ) groups.get( repositoryItem );
				if ( node != null ) {
					toExpand.add( node );
				}
			}
		}

		Set set = new HashSet( selection );
		// The best branch is marked for expansion only, not for selection, when there was no best
		// branch before or its name differs from the old one.
		if ( gitItem != null ) {
			TreeItem2 event = oldNode != null ? ( TreeItem2 ) oldNode.getItem() : null;
			if ( event == null || !Objects.equals( ( ( TreeItem2 ) gitItem.getItem() ).name(), event.name() ) ) {
				// Expand to the new item unless it was the best one already.
				set.add( gitItem );
			}

		}

		// With a model, exactly one node added and none removed counts as a single new branch. If
		// it sits under a group, directly or through one TextNode, is hidden in the model, and its
		// group is accepted by branchSource, it is made visible and its parent is expanded.
		boolean singleNewNode = model != null && toAdd.size() == 1 && toRemove.isEmpty();
		if ( singleNewNode ) {
			GraphNode3 node = ( GraphNode3 ) toAdd.iterator().next();
			GraphNode3 parent = ( GraphNode3 ) node.getIndex();

			Node3 nodeItem = node.getItem();
			final boolean newNodeIsBranchNode = nodeItem instanceof TreeItem2 && parent != null;
			if ( newNodeIsBranchNode ) {
				Node3 item = parent.getItem();
				if ( item instanceof TextNode ) {
					GraphNode3 grandParent = ( GraphNode3 ) parent.getIndex();
					item = grandParent != null ? grandParent.getItem() : null;
				}

				boolean newItemIsRepositoryNode = item instanceof GroupItem;
				if ( newItemIsRepositoryNode ) {
					TreeItem2 branchItem = ( TreeItem2 ) nodeItem;
					GroupItem repoItem = ( GroupItem ) item;
					if ( !model.isItemVisible( branchItem ) && branchSource.accepts( repoItem ) ) {
						RefState update = new RefState();
						update.setItemState( branchItem, true );
						model.loadStates( update );
						set.add( node );
					}
				}
			}
		}

		// For each node to reveal, its parent is expanded when that parent is a group or a
		// TextNode.
		for ( Object aSet : (set) ) {
			GraphNode3 item1 = (GraphNode3) aSet;
			if ( item1.getItem() instanceof TreeItem2 ) {
				GraphNode3 parent = ( GraphNode3 ) item1.getIndex();
				if ( parent != null ) {
					Node3 parentItem = parent.getItem();
					boolean aRepositoryOrFolderNode = parentItem instanceof GroupItem || parentItem instanceof TextNode;
					if ( aRepositoryOrFolderNode ) {
						toExpand.add( parent );
					}
				}
			}
		}

		// When content is cleared, needsInitialSelect is reset so the next content gets the
		// initial expand again, and no expansion or selection is applied.
		if ( content == null ) {
			needsInitialSelect = true;
		}
		else {

			for ( Object aToExpand : (toExpand) ) {
				GraphNode3 node = (GraphNode3) aToExpand;
				treeView.setExpanded( node, true );
			}

			// An empty selection is not pushed, which leaves the tree's current selection in
			// place.
			if ( selection.size() > 0 ) {
				// Build the selection at the very end. Everything before that might have
				// affected it.
				treeView.setSelectedNodes( new ArrayList( selection ) );
			}

		}

	}

	/**
	 * Returns the TreeItem2 node with isMerge true that compares lowest under branchSource's
	 * comparator, or null if there is none. A candidate replaces the current node only if
	 * compare(current, candidate) > 0, so on a tie the first node in iteration order wins, and
	 * with a null comparator the first qualifying node wins. Example comparing by name, in the
	 * order b, a, a2: b is taken, then a replaces it since b > a, and a stays since a < a2.
	 */
	@Nullable
	private GraphNode3 findBestBranchNode( Collection nodes ) {

		Comparator comparator = branchSource.comparator();
		GraphNode3 newNode = null;
		for ( Object node : nodes ) {
			GraphNode3 candidate = ( GraphNode3 ) node;
			Node3 item = candidate.getItem();
			if ( !( item instanceof TreeItem2 ) ) {
				continue;
			}

			TreeItem2 branchItem2 = ( TreeItem2 ) item;
			if ( !branchItem2.isMerge() ) {
				// Skip hidden references.
				continue;
			}

			if ( comparator == null ) {
				newNode = candidate;
				break;
			}

			if ( newNode != null ) {
				TreeItem2 newBranchItem = ( TreeItem2 ) newNode.getItem();
				int comparison = comparator.compare( newBranchItem, branchItem2 );
				if ( comparison <= 0 ) {
					continue;
				}
			}

			newNode = candidate;
		}
		return newNode;

	}

}
