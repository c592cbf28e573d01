/*
 * Tool commit menu builder whose specific section comes from the binder's owner: the given list is
 * passed with owner.mainRegistry to owner.owner.addMenuItems, followed by one separator. All
 * constructor arguments except the binder go to the base builder.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ItemSelectionHandler extends ToolCommitMenuBuilder
{
	final ContextBinder owner;
	
	ItemSelectionHandler(ContextBinder owner,boolean optimized,boolean showFiles,RepositoryNode selectedRepository,ToolRegistry toolRegistry,ViewActionContext actionContext,RemoteCatalog remoteCatalog)
	{
		super(optimized,showFiles,selectedRepository,toolRegistry,actionContext,remoteCatalog);
		this.owner=owner;
	}
	

	@Override
	protected void addSpecificItems(final @Nullable List list,final @NotNull MenuAccessor accessor)
	{
		// With no list or no owner's owner, no items are added and no trailing addSeparator happens.
		if (list==null || owner.owner==null)
			return;
		
		owner.owner.addMenuItems(list,accessor,owner.mainRegistry);
		accessor.addSeparator();
	}
	
}
