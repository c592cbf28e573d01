/*
 * Menu action that pushes one branch through its factory's shared PushAction; the snapshot is
 * fixed at creation, while the tree context is built from the selection's head when the action
 * runs.
 */
package norterex;

import java.util.Collections;

class PushBranchMenuAction extends UiAction
{
	final GitRepoSnapshot commit;
	final BranchName ref;
	final RepositoryNode selection;
	final PushActionFactory factory;

	PushBranchMenuAction(PushActionFactory factory,String in,GitRepoSnapshot local, BranchName ref, RepositoryNode selection)
	{
		super(in);
		this.factory=factory;
		this.commit=local;
		this.ref=ref;
		this.selection=selection;
	}
	
	@Override
	protected void executeAction()
	{
		factory.executor.push(commit,Collections.singletonList(ref),factory.commitSource.createTreeContext(selection.getHead()));
	}

}
