/*
 * Push variant of BranchMenuContext: caption "Push", labels "Push" plus the name through
 * appendEllipsis, and one menu action per branch. The constructor builds a single PushAction from
 * the view's config access, environment and owner, the credentials and a RemoteAddHandler; each
 * PushBranchMenuAction created here runs through it. createBranchItem returns null when the
 * repository node has no head snapshot.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PushActionFactory implements BranchMenuContext
{
	final ViewProvider commitSource;
	final PushAction executor;

	public PushActionFactory(@NotNull ViewActionContext actionContext, @NotNull ViewProvider view, @NotNull TaskContext context, @NotNull HostingProviders hostingProviders,RangeLookup credentials)
	{
		this.executor = new PushAction(view.getConfigAccess(), view.getEnvironment(), credentials,actionContext, context, new RemoteAddHandler(actionContext, hostingProviders, context,credentials), view.getOwner());
		this.commitSource=view;
	}

	@Override
	public ActionId getContext()
	{
		return ActionIds.push;
	}

	@Override
	public @Nullable UiAction createBranchItem(String contextName, @NotNull BranchName branch, @NotNull ItemDetails p_uiState, @NotNull RepositoryNode uiState)
	{
		GitRepoSnapshot repository=uiState.getHead();
		if (repository==null)
			return null;
		return new PushBranchMenuAction(this,contextName,repository,branch,uiState);
	}

	@Override
	public String getCaption()
	{
		return "Push";
	}

	@Override
	public String translate(String name)
	{
		return DialogStrings.appendEllipsis("Push "+name);
	}
}
