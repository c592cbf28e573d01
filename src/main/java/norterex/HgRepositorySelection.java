/*
 * Keeps the models derived from the selection in the Mercurial repository view. Each refresh walks
 * the selected tree nodes, splits the repositories behind them into valid and non-valid sets and
 * records their local repositories. It then rebuilds the list, directory, branch, status and
 * outgoing models according to which view has focus. Refresh runs on the SWT thread after focus,
 * selection and row-selection changes, after repository changes once attach is called, and from
 * the listeners added by registerListeners.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HgRepositorySelection extends RepoContext {
	private final RepositoryTreeTable repository;
	private final RefTreeModel settings;
	private final MoveCommitTreeModel eventBus;
	private final FocusTracker viewMode;

	private Set shelvedSet = Collections.emptySet();
	private Set selectedSet = Collections.emptySet();
	private Set changedSet;

	private Selection listModel;
	private CommitSelection directoryModel;
	private RepoSnapshot branchModel;
	private ShelfList statusModel;
	private CommitList outgoingModel;
	/**
	 * A single instance, so detach removes exactly the listener that attach added.
	 */
	private final RepositoryStoreListener repositoryListener = new RepositoryRefreshForwarder(this);
	/** Set while the repository window's task runner shows its wait state. */
	private boolean busy;

	public HgRepositorySelection(@NotNull RepositoryTreeTable repository, @NotNull RefTreeModel settings, @NotNull MoveCommitTreeModel eventBus, @NotNull FocusTracker viewMode) {
		super(repository.getTree());
		changedSet = Collections.emptySet();
		directoryModel = CommitSelection.EMPTY;
		branchModel = RepoSnapshot.EMPTY;
		statusModel = ShelfList.EMPTY;
		outgoingModel = CommitList.EMPTY;

		this.repository = repository;
		this.settings = settings;
		this.eventBus  = eventBus;
		this.viewMode = viewMode;

		// Focus changes go through UiThread.syncExec because refresh checks that it runs on the
		// SWT thread; the other two listeners call refresh directly.
		this.viewMode.addFocusListener(new FocusedComponentListener() {
			public void focusedComponentChanged() {
				UiThread.syncExec(new Runnable() {
					public void run() {
						refresh();
					}
				});
			}
		});
		this.repository.addSelectionListener(new SelectionListener3() {
			public void selectionChanged() {
				refresh();
			}
		});
		this.repository.setColumns(new RowSelectionListener() {
			public void rowSelectionChanged() {
				refresh();
			}
		});
		// Builds every model once from the current selection; refresh assigns listModel on both of
		// its paths, so listModel is not null after construction.
		refresh();
	}

	@Override
	public void refresh() {
		UiThread.checkSwtThread();
		// Fresh sets on each run, so views returned earlier by getSelectedSet or getChangedSet
		// keep the previous contents.
		selectedSet = new HashSet();
		shelvedSet = new HashSet();
		changedSet = new HashSet();
		// Stays true only while every selected node either carries a repository change or is a
		// group whose children all pass the status check below.
		boolean allFlagged = true;
		List set = repository.getSelectedNodes();
		Iterator iterator = set.iterator();

		nodes:
		while(true) {
			RepositoryTreeNode node;
			do {
				if(!iterator.hasNext()) {
					// Example: selecting one repository leaf and one plain node that is neither a
					// change nor a group clears allFlagged, so every model except the status model
					// falls back to empty and all three sets are emptied.
					if(allFlagged) {
						List list = repository.getVisibleItems();
						String focusedId = viewMode.getFocusedId();
						if("files".equals(focusedId) && list.size() > 0) {
							listModel = new Selection(list);
						} else if(list.size() > 0 && "changes".equals(focusedId)) {
							listModel = new Selection(list);
						} else {
							listModel = new Selection(Collections.emptyList());
						}

						directoryModel = "directories".equals(focusedId)?new CommitSelection(set):CommitSelection.EMPTY;
						// The branch model needs the branches view focused and exactly one valid
						// repository selected; otherwise it is the empty snapshot.
						branchModel = "branches".equals(focusedId) && selectedSet.size() == 1?settings.getSummary():RepoSnapshot.EMPTY;
						statusModel = settings.getShelfModel();
						outgoingModel = "outgoing".equals(focusedId)?eventBus.getRowModel():CommitList.EMPTY;
					} else {
						listModel = new Selection(Collections.emptyList());
						directoryModel = CommitSelection.EMPTY;
						branchModel = RepoSnapshot.EMPTY;
						outgoingModel = CommitList.EMPTY;
						shelvedSet = Collections.emptySet();
						selectedSet = Collections.emptySet();
						changedSet = Collections.emptySet();
					}

					super.refresh();
					return;
				}

				node = (RepositoryTreeNode) iterator.next();
				LocalChange event = (LocalChange)node.getRepository();
				if(event != null) {
					RepositoryTreeNode parent = node.getRootNode();
					// A change node without a root node is skipped and leaves allFlagged
					// unchanged.
					if(parent == null) {
						continue nodes;
					}

					this.addRepository((HgRepositoryNode)event.getNodeContext().getTarget());
					changedSet.add((LocalRepository)parent.requireUserObject());
					continue nodes;
				}
				// A node that is neither a change nor a group clears allFlagged and the do-while
				// moves on; a group leaves the loop for the child passes below.
				if(node.asGroup() == null) {
					allFlagged = false;
				}
			} while(node.asGroup() == null);

			boolean allChildrenFlagged = true;
			Iterator childIterator = node.getChildren().iterator();

			while(childIterator.hasNext()) {
				RepositoryTreeNode child = (RepositoryTreeNode)childIterator.next();
				LocalChange childEvent = (LocalChange)child.getRepository();
				if(childEvent != null) {
					// The first pass only checks: children are added only if the target of every
					// child change has a non-null status, so a group is taken whole or not at all.
					allChildrenFlagged &= ((HgRepositoryNode)childEvent.getNodeContext().getTarget()).getStatus() != null;
				}
			}

			if(allChildrenFlagged) {
				childIterator = node.getChildren().iterator();

				while(childIterator.hasNext()) {
					RepositoryTreeNode child = (RepositoryTreeNode)childIterator.next();
					LocalChange childEvent = (LocalChange)child.getRepository();
					if(childEvent != null) {
						this.addRepository((HgRepositoryNode)childEvent.getNodeContext().getTarget());
						changedSet.add((LocalRepository)child.getUserObject());
					}
				}
			}

			// A single rejected group makes the whole selection count as not flagged.
			allFlagged &= allChildrenFlagged;
		}
	}

	public Selection getListModel() {
		return listModel;
	}

	public CommitSelection getDirectoryModel() {
		return directoryModel;
	}

	@Nullable
	public LocalChange getShelfModel() {
        // The selected repository is cast to LocalChange, so any other type throws
        // ClassCastException.
        return (LocalChange)repository.getSelectedRepository();
    }

	@NotNull
	public RepoSnapshot getBranchModel() {
		return branchModel;
	}

	@NotNull
	public ShelfList getStatusModel() {
		return statusModel;
	}

	public List getChangeLists() {
		return repository.getSelectedItems();
	}

	@NotNull
	public Set getSelectedSet() {
		return Collections.unmodifiableSet(selectedSet);
	}

	@Nullable
	public HgRepositoryNode getSingleSelection() {
		// Null unless the last refresh collected exactly one valid repository.
		return selectedSet.size() != 1?null:(HgRepositoryNode)selectedSet.iterator().next();
	}

	public Set getChangedSet() {
		return Collections.unmodifiableSet(changedSet);
	}

	public boolean hasShelved() {
		// True when the last refresh met any repository whose status was not VALID.
		return shelvedSet.size() > 0;
	}

	@NotNull
	public CommitList getOutgoingModel() {
		return outgoingModel;
	}

	/**
	 * Refreshes on every change of the repositories, until detach.
	 */
	public void attach(@NotNull ClientContext repositories) {
		repositories.addListener(this.repositoryListener);
	}

	public void detach(@NotNull ClientContext repositories) {
		repositories.removeListener(this.repositoryListener);
	}

	/**
	 * Whether the branches view has the focus.
	 */
	public boolean isBranchesFocused() {
		return "branches".equals(viewMode.getFocusedId());
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
		// Context listeners are told about each new busy value.
		fireContextChanged();
	}

	/**
	 * Not called by the constructor; every call registers new listener instances, so each
	 * registration adds one more refresh per event.
	 */
	public void registerListeners() {
		eventBus.getView().addSelectionListener(new ModelRefreshListener(this));
		settings.addListener(new ShelfChangeListener(this));
	}

	public void setShelfFilter(String filter) {
		settings.runAction("Shelves", filter);
	}

	/**
	 * Splits by status: only VALID repositories count as selected, and every other status, null
	 * included, goes to shelvedSet.
	 */
	private void addRepository(@NotNull HgRepositoryNode repository) {
		if(repository.getStatus() == RepositoryStatus.VALID) {
			selectedSet.add(repository);
		} else {
			shelvedSet.add(repository);
		}

	}

	/**
	 * These overrides expose the directory and list models under the base type's accessor names.
	 */
	@Override
	public ItemSource3 getInfo() {
		return getDirectoryModel();
	}

	@Override
	public TreeSelection getRepository() {
		return getListModel();
	}
}
