package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Nodes whose payload is a RepositoryModel are always accepted and their snapshot is applied to
 * the registry. Other nodes fall back to the parent behaviour.
 */
class RefAwareTreeNode extends MoveRepositoriesAction {
	private final RepositoryModelRegistry registry;

	public RefAwareTreeNode( @NotNull RepositoryNode tree, @NotNull RepositoryContext3 context, @NotNull RepositoryModelRegistry registry) {
		super(tree,context);
		this.registry=registry;
	}

	@Override
	protected boolean canRunOn( @NotNull RepositoryStateTracker node) {
		if(getRefNode(node)!=null){ return true; }
		return super.canRunOn(node);
	}

	@Override
	protected boolean canMoveInto( @NotNull RepositoryStateTracker node) {
		if(getRefNode(node)!=null){ return true; }
		return super.canMoveInto(node);
	}

	@Override
	protected void runOn( @NotNull RepositoryStateTracker node) {
		RepositoryModel repo=getRefNode(node);
		if(repo==null){ super.runOn(node); }
		else{ registry.applyChange(repo.getSnapshot()); }
	}

	@Nullable
	private static RepositoryModel getRefNode( @NotNull RepositoryStateTracker node) {
		RepositoryNode nodeRepo=(RepositoryNode)node;
		FileBacked repo=nodeRepo.getFileBacked();
		return(repo instanceof RepositoryModel?(RepositoryModel)repo:null);
	}
}
