/*
 * Starts a named branch by running branch with the branch's name as the only argument.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BranchCommand extends RepositoryCommand
{
	public BranchCommand(@NotNull RepositoryRoot repository, @NotNull CommandRunner runner, @NotNull File directory) {
		super(repository, runner, directory);
	}

	public void createBranch(@NotNull RefName branch, @NotNull CommandListener listener) throws NorteRexException
	{
		final List args = new ArrayList();
		// Uses getName, not the getShortName used by the bookmark commands, and has no '--'
		// separator before it.
		args.add(branch.getName());
		execute("branch", args, listener, CancelToken.NEVER);
	}
}
