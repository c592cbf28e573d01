/*
 * EDT result returned by SubmoduleCloneCommand; on the event thread it only tells the command's
 * clone manager that the head was cloned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SubmoduleCloneCallback implements EdtResult
{
	final SubmoduleCloneCommand command;

	SubmoduleCloneCallback( SubmoduleCloneCommand command )
	{
		this.command = command;
	}

	@Override
	public void runInEdt( @NotNull DialogParent dialogParent )
	{
		command.resultHandler.onHeadCloned();
	}
}
