/*
 * Refreshable model that links the ref selection of a log root selector to a graph log. toRef
 * turns ref tree groups and items into node keys. apply and processUpdate push the current roots
 * to the graph tree view. updateSelection writes the selection back to the log root settings.
 * start and reload attach the ref provider as current. applyTree prepares that provider from a
 * graph source only while it has no selection.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogTreeModel extends RefreshableModel
{
	private final GraphTree log;
	private final RefGroupProvider logState;
	private final LogRootSettings logUpdater;
	private final GraphTreeView refreshLog;

	public LogTreeModel(GraphTreeView refreshLog, GraphTree log, RefGroupProvider logState, LogRootSettings logUpdater)
	{
		this.refreshLog = refreshLog;
		this.log = log;
		this.logState = logState;
		this.logUpdater = logUpdater;
	}

	@Override
	public boolean isEnabled()
	{
		return this.logState.hasSelection();
	}

	@NotNull
	protected NodeKey toEntryNode(@NotNull HgRefNode entry)
	{
		// Branch items become branch refs by name, and branch ref items become head refs carrying
		// the branch target. Bookmark nodes become bookmark refs. Any other node type throws a
		// RegistrationException naming its repository.
		if (entry instanceof BranchItem)
		{
			RefName name = ((BranchItem) entry).getBranch().getName();
			BranchRef2 localBranch = new BranchRef2(name);
			return localBranch;
		}
		else if (entry instanceof BranchRefItem)
		{
			BranchRefItem branchHead = (BranchRefItem) entry;
			RefName branch = branchHead.getRefName();
			return new BranchHeadRef(branch, branchHead.getBranch().getTarget());
		}
		else if (entry instanceof BookmarkNode)
		{
			return new BookmarkRef(((BookmarkNode) entry).getBookmark().getName());
		}
		else
		{
			throw new RegistrationException("invalid entry " + entry.getRepository());
		}
	}

	@NotNull
	protected NodeKey toRefNode(@NotNull CategoryNode entry)
	{
		// The four fixed category titles map to their ref categories; any other title throws a
		// RegistrationException.
		String title = entry.name();
		if (title == "HEAD")
		{
			RefCategory childType = RefCategory.HEAD;

			return childType;
		}
		else if (title == "Bookmarks")
		{
			RefCategory childType = RefCategory.BOOKMARKS;

			return childType;
		}
		else if (title == "Branches")
		{
			RefCategory childType = RefCategory.LOCAL_BRANCHES;

			return childType;
		}
		else if (title == "Closed Heads")
		{
			RefCategory childType = RefCategory.CLOSED_BRANCHES;

			return childType;
		}
		else
		{
			throw new RegistrationException();
		}
	}

	public void processUpdate(RootAnchorPair roots, RefGroupProvider state)
	{
		// The provider argument is not used; only the roots reach the graph view.
		this.refreshLog.onSelection(roots);
	}

	protected GraphSource createTree()
	{
		return this.log.getGraphSource();
	}

	@Override
	protected IndexedValue2 getDefault()
	{
		return this.createTree();
	}

	/**
	 * Starts following the ref provider: its root and anchor changes update this model from now
	 * on, and the roots are computed once right away.
	 */
	public void start()
	{
		this.setCurrent(this.logState);
	}

	public void updateSelection()
	{
		// With no selection, the stored roots are left as they are.
		if (!this.logState.hasSelection())
		{
			return;
		}
		NodeSet selection = this.logState.getValue();
		// The selection becomes the first string, and the second is built from the empty node set.
		this.logUpdater.setRoots(NodeSet.asString(selection), NodeSet.asString(NodeSet.EMPTY));
	}

	public void reload()
	{
		this.setCurrent(this.logState);
		// The provider is attached first, and then the roots are set from its current value with
		// an empty second set.
		this.setRoots(this.logState.getValue(), Collections.emptySet());
	}

	@NotNull
	public GraphTree getLog()
	{
		return this.log;
	}

	@Nullable
	public RefName getSelectedCommit()
	{
		GraphSource tree = this.log.getGraphSource();
		// A live bookmark at the current ref takes precedence; otherwise the current branch is
		// returned, and the result may be null.
		RefName bookmark = BranchList.getLiveBookmark(tree.getCurrentRef());
		return bookmark != null
			? bookmark
			: BranchList.getCurrentBranch(tree.getCurrentRef());
	}

	public void applyTree(GraphSource tree)
	{
		// Once a selection exists, the provider is not prepared again, so later trees leave it
		// untouched.
		if (this.logState.hasSelection())
			return;
		this.logState.prepare(tree, this.logUpdater, null);
	}

	@NotNull
	@Override
	protected NodeKey toRef(@NotNull GroupItem group)
	{
		// The casts here and in the item overload mean that any group other than a CategoryNode,
		// or any item other than an HgRefNode, fails with ClassCastException.
		return this.toRefNode((CategoryNode) group);
	}

	@NotNull
	@Override
	protected NodeKey toRef(@NotNull TreeItem2 item)
	{
		NodeKey ret = this.toEntryNode((HgRefNode) item);
		return ret;
	}

	@Override
	public void apply(RootAnchorPair roots, GraphRootManager state)
	{
		// The state is cast to RefGroupProvider before delegating.
		this.processUpdate(roots, (RefGroupProvider) state);
	}
}
