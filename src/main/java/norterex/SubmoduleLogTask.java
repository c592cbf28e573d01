/*
 * Handles the two choices of the dialog that SubmoduleLogAction shows, using the node, path,
 * commits and directory that action resolved.
 */
package norterex;

import java.io.File;

class SubmoduleLogTask extends TwoOptionHandler
{
	final RepositoryNode node;
	final UnixPath ref;
	final TextSource2 commitId;
	final File file;
	final TextSource2 submoduleCommit;

	final SubmoduleLogAction owner;

	SubmoduleLogTask( SubmoduleLogAction owner, RepositoryNode node, UnixPath ref, TextSource2 commitId, File file, TextSource2 submoduleCommit )
	{
		super();
		this.owner = owner;
		this.node = node;
		this.ref = ref;
		this.commitId = commitId;
		this.file = file;
		this.submoduleCommit = submoduleCommit;
	}

	@Override
	protected void onPrimary()
	{
		// First choice: runs the local action on the parent node for the submodule path at
		// commitId.
		owner.context.runLocalAction( node, ref, commitId );
	}

	@Override
	protected void onSecondary()
	{
		// Second choice: opens the submodule directory as a repository of its own at its root,
		// labeled with the submodule commit read from the parent.
		owner.context.actionRunner.onChange( new RepoPath( new DirectoryRepository( file ), UnixPath.ROOT ), new ResultPair( new LabeledValue( submoduleCommit ), null ), owner.context.taskRunner,
				owner.context.uiDispatcher );
	}
}
