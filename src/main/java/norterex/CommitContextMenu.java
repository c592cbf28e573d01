/*
 * Builds the context menu for selected commit-graph rows. The constructor stores its collaborators
 * and builds one ToolActionFactory from the workspace settings. showAt fills the SWT menu through
 * a MenuAccessor: first the bisect and extra-provider items, which need a single primary row, then
 * fixed action groups split by separators, the push, fetch and pull branch items, the comment
 * commands and finally the tool items. releaseMenu is meant to follow each showAt, since it
 * unregisters the bisect actions collected in actions and disposes the tool factory.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commit-graph context menu; the actions it creates itself are kept in the list so releaseMenu() can
 * unregister them afterwards.
 */
class CommitContextMenu implements PopupMenuShower
{
	private final List actions=new ArrayList();
	private final ActionLookup repository;
	private final ViewActionContext context;
	private final BranchMenuContext fetchFactory;
	private final RepositoryNode selection;
	private final BranchMenuContext pullFactory;
	private final PushActionFactory pushFactory;
	private final com.miratra.norterex.Workspace settings;
	private final ToolActionFactory bottomMenu;
	private final CompositeHandler extraProvider;
	
	@SuppressWarnings("unchecked")
	public CommitContextMenu(RepositoryNode selectedRepository,@Nullable CompositeHandler extraProvider,ActionLookup repository,ViewActionContext actionContext,com.miratra.norterex.Workspace settings,BranchMenuContext fetchFactory,PushActionFactory pushFactory,BranchMenuContext pullFactory)
	{
		this.selection=selectedRepository;
		this.extraProvider=extraProvider;
		
		this.repository=repository;
		this.context=actionContext;
		this.settings=settings;
		this.fetchFactory=fetchFactory;
		this.pushFactory=pushFactory;
		this.pullFactory=pullFactory;
		// The tool-item factory is built once per menu object from the workspace's tools manager
		// and repository indexes; each releaseMenu disposes it.
		this.bottomMenu=new ToolActionFactory(selectedRepository,settings.getToolsManager(),actionContext,settings.getRepositoryIndexes());
	}


	@Override
	public void showAt(final @NotNull Menu menu,final @Nullable Point point)
	{
		final MenuAccessor accessor=new MenuAccessor(menu,repository);
		
		// The unfiltered rows are still used at the end to collect key sets for the tool items;
		// only the filtered list decides the primary row.
		final List allRows=selection.getCommitRows(false,true,true);
		
		List rows=new ArrayList();
		// Keeps only rows that carry a commit.
		for (int i=0; i<allRows.size(); i++)
		{
			LogCommitRow row=(LogCommitRow)allRows.get(i);
			if (row.getCommit()!=null)
			{
				rows.add(row);
			}
		}
		
		LogCommitRow primaryRow=null;
		// A primary row exists only when exactly one selected row has a commit; e.g. two commit
		// rows plus one row without a commit leave primaryRow null, so the bisect, extra ref and
		// per-commit comment items are all skipped.
		if (rows.size()==1)
			primaryRow=(LogCommitRow)rows.get(0); 

		if (primaryRow!=null)
		{
			GitRepoSnapshot repo=selection.getHead();
			if (repo!=null)
			{
				TextSource2 commit=primaryRow.getCommit();
				BisectState bisectState=BisectHelper.getCurrentCommit(repo);

				// Mark good and mark bad appear while a bisect is active and either good and bad
				// are not both set yet, or the row is expanded.
				if (commit!=null && bisectState!=null &&
						(!bisectState.hasGoodAndBad() || primaryRow.isExpanded()))
				{
					// Passing the actions list registers these bisect actions there so releaseMenu()
					// releases them.
					accessor.addItem(BisectMenuItems.createMarkGood(commit,selection,context,actions));
					accessor.addItem(BisectMenuItems.createMarkBad(commit,selection,context,actions));
				}
			}

			if (extraProvider!=null)
			{
				// A null result from the extra provider adds nothing.
				List items=extraProvider.getRefs(primaryRow);
				if (items!=null)
					for (int i=0; i<items.size(); i++)
						accessor.addItem((UiAction)items.get(i));
			}
		}

		accessor.addItem(ActionIds.revealCommit);
		accessor.addSeparator();

		accessor.addItem(ActionIds.stashApply);
		accessor.addSeparator();
		
		accessor.addItem(ActionIds.stashRename);
		accessor.addItem(ActionIds.stashDrop);
		accessor.addSeparator();

		accessor.addItem(ActionIds.checkout);
		accessor.addItem(ActionIds.branchAdd);
		accessor.addItem(ActionIds.branchAddTag);
		accessor.addSeparator();

		accessor.addItem(ActionIds.viewSetAnchorCommit);
		accessor.addSeparator();

		accessor.addItem(ActionIds.merge);
		accessor.addItem(ActionIds.cherryPick);
		accessor.addItem(ActionIds.revert);
		accessor.addItem(ActionIds.rebaseHeadTo);
		accessor.addItem(ActionIds.rebaseInteractive);
		accessor.addItem(ActionIds.branchSplit);
		accessor.addSeparator();

		accessor.addItem(ActionIds.reset);
		accessor.addSeparator();

		// Branch items come from three factories in the order push, fetch, pull; the push call
		// differs from the others only in its third flag being false, and pushCommits sits between
		// the fetch block and its separator.
		CommitMenuBuilder.addBranchMenuItems(point,selection,accessor,true,true,false,true,true,pushFactory);
		
		CommitMenuBuilder.addBranchMenuItems(point,selection,accessor,true,true,true,true,true,fetchFactory);
		accessor.addItem(ActionIds.pushCommits);
		accessor.addSeparator();
		
		CommitMenuBuilder.addBranchMenuItems(point,selection,accessor,true,true,true,true,true,pullFactory);
		
		accessor.addSeparator();

		accessor.addItem(ActionIds.editCommitMessage);
		accessor.addItem(ActionIds.editCommitAuthor);
		accessor.addItem(ActionIds.squashCommits);
		
		// SWT menu text treats a single & as a mnemonic marker and && as a literal ampersand, so
		// only the Mac label uses a single &.
		accessor.getMenu().addLabel("Reorder Commits\tDrag "+(Platform2.isMac()?"&":"&&")+" Drop");		
		accessor.addSeparator();

		accessor.addItem(ActionIds.copyCommitMessage);
		accessor.addItem(ActionIds.copyCommitId);
		accessor.addItem(ActionIds.gotoChildrenCommit);
		accessor.addItem(ActionIds.gotoParentsCommit);

		// The edit, reply and delete comment commands and the per-commit comment items appear only
		// when an extra provider was given.
		if (extraProvider!=null)
		{
			accessor.addSeparator();

			EditCommentCommand.show(point,selection,accessor.getMenu(),extraProvider,settings.getDateFormatSource());
			ReplyCommentCommand.show(point,selection,accessor.getMenu(),extraProvider,settings.getDateFormatSource());

			accessor.addSeparator();
			DeleteCommentsCommand.show(point,selection,accessor.getMenu(),extraProvider,settings.getDateFormatSource(),context.getDialogParent());
			
			accessor.addSeparator();
			
			if (primaryRow!=null)
			{
				List items=extraProvider.getCommentsFor(primaryRow);
				for (int i=0; i<items.size(); i++)
					accessor.addItem((UiAction)items.get(i));
			}
		}

		accessor.addSeparator();

		final GitRepoSnapshot repo=selection.getHead();
		// Without a head snapshot the tool items are skipped and the method returns here.
		if (repo==null)
			return;
		// Key sets are collected from all selected rows, including those without a commit.
		final Set keySets=SessionTask.collectKeySets(allRows);
		bottomMenu.buildMenus(keySets,repo,accessor);
		
		accessor.getMenu().getMenu();
	}


	@Override
	public void releaseMenu(final @NotNull Menu menu)
	{
		// Unregisters each action collected during showAt and clears the list so a later showAt
		// starts empty; the tool factory is disposed as well.
		for (int i=0; i<actions.size(); i++)
		{
			ContextAction action=(ContextAction)actions.get(i);
			action.unregister();
		}
		actions.clear();
		bottomMenu.dispose();
	}
}
