/*
 * Dialog task that opens a SubmoduleWizard: createDialog delegates to createAddTask, which
 * combines the stored repository path, recursion flag and SVN location with globals from the
 * environment cache and with the task context and dialog parent from the branch callback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SubmoduleAddOperation extends DialogTask
{
	final RepoPath repository;

	final boolean recursive;

	final SvnLocation ref;

	final ClientEnvironmentCache pathSource;

	final BranchCallback urlSource;

	SubmoduleAddOperation( RepoPath repository, boolean recursive, SvnLocation ref, ClientEnvironmentCache pathSource, BranchCallback urlSource )
	{
		super();
		this.repository = repository;
		this.recursive = recursive;
		this.ref = ref;
		this.pathSource = pathSource;
		this.urlSource = urlSource;
	}

	@NotNull protected SubmoduleWizard createAddTask()
	{
		// The collaborators are read each time a dialog is created, not at construction.
		return new SubmoduleWizard( this.repository, this.recursive, this.ref, pathSource.getGlobals(), urlSource.getTaskContext(), urlSource.getDialogParent() );
	}

	@Override @NotNull protected BaseDialog createDialog()
	{
		return this.createAddTask();
	}
}
