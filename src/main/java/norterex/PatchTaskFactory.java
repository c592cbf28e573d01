/*
 * Delete operation for HgDeleteAction: createOperation wraps each selection in a PatchFileListJob,
 * and settings holds the task context that the job reads.
 */
package norterex;

import java.util.Collection;

class PatchTaskFactory extends DeleteOperation
{
	final HgDeleteAction owner;
	final TaskContext settings;

	PatchTaskFactory(HgDeleteAction action, CommandHost command, DialogParent owner, TaskContext context)
	{
		super(command, owner);

		this.owner = action;
		this.settings = context;
	}

	@Override
	protected CommandSource createOperation(Collection selection, boolean isDiscard, boolean preserveDir)
	{
		return new PatchFileListJob(this, selection, isDiscard, preserveDir);
	}
}
