package norterex;

import java.util.Collection;

/**
 * Delete operation whose per-call work runs as a grouped patch file job bound to this factory's
 * task context.
 */
class PatchTaskFactory extends DeleteOperation
{
	final ApplyPatchAction owner;
	final TaskContext settings;

	PatchTaskFactory(ApplyPatchAction action, CommandHost command, DialogParent owner, TaskContext context)
	{
		super(command, owner);

		this.owner = action;
		this.settings = context;
	}

	@Override
	protected CommandSource createOperation(Collection selection, boolean isDiscard, boolean preserveDir)
	{
		// The two flags are handed to the job in the same order; the job stores them as recursive
		// and includeIgnored.
		return new PatchFileListJob(this, selection, isDiscard, preserveDir);
	}
}
