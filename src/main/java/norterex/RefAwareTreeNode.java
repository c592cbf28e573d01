/*
 * Action that gives precedence to nodes backed by a RepositoryModel: such nodes are always
 * applicable and enabled, and performing on them calls registry.applyChange with the model's key.
 * Any other node falls back to the superclass behaviour.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefAwareTreeNode extends MoveRepositoriesAction {
	private final RepositoryModelRegistry registry;

	public RefAwareTreeNode( @NotNull RepositoryNode tree, @NotNull RepositoryContext3 context, @NotNull RepositoryModelRegistry registry) {
		super(tree,context);
		this.registry=registry;
	}

	@Override
	protected boolean isApplicableTo( @NotNull Object node) {
		if(getRefNode(node)!=null){ return true; }
		return super.isApplicableTo(node);
	}

	@Override
	protected boolean computeApplicable( @NotNull Object node) {
		if(getRefNode(node)!=null){ return true; }
		return super.computeApplicable(node);
	}

	@Override
	protected void performOn( @NotNull Object node) {
		RepositoryModel repo=getRefNode(node);
		if(repo==null){ super.performOn(node); }
		else{ registry.applyChange(repo.getKey()); }
	}

	@Nullable
	private static RepositoryModel getRefNode( @NotNull Object node) {
		// Every node passed in must be a RepositoryNode, or this cast throws ClassCastException.
		RepositoryNode nodeRepo=(RepositoryNode)node;
		FileBacked repo=nodeRepo.getFileBacked();
		return(repo instanceof RepositoryModel?(RepositoryModel)repo:null);
	}
}
