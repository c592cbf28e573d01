/*
 * Adapts the owner's context for branch operations: the task context and client config come from
 * the workspace, the dialog parent from the owning view, and the SVN clone manager is the owner's
 * file cache.
 */
package norterex;

import com.miratra.norterex.Workspace;

import org.jetbrains.annotations.NotNull;

class OriginContextAdapter implements BranchCallback
{
	final Workspace context;
	final LogView2 owner;

	OriginContextAdapter(LogView2 owner, Workspace context)
	{
		this.owner = owner;
		this.context = context;
	}

	@Override
	@NotNull
	public TaskContext getTaskContext()
	{
		return this.context.getTaskContext();
	}

	@Override
	@NotNull
	public DialogParent getDialogParent()
	{
		// getClientConfig reuses this method, so the client config gets the same dialog parent.
		return this.owner.getDialogParent();
	}

	@Override
	@NotNull
	public ClientConfig getClientConfig(boolean refresh)
	{
		// TextSource configuration is looked up with the refresh flag and the owner's dialog parent.
		return this.context.createGlobals(refresh, this.getDialogParent());
	}

	@Override
	@NotNull
	public SvnCloneManager getSvnCloneManager()
	{
		return this.owner.fileCache;
	}
}
