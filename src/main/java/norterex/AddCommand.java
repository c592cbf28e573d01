/*
 * Stages files by running add with --verbose over the resolved paths via executeWithListFile, and
 * rejects an empty list before anything runs.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class AddCommand extends RepositoryCommand
{
	public AddCommand(RepositoryRoot repository, CommandRunner runner, File directory) {
		super(repository, runner, directory);
	}

	public void addFiles(@NotNull List files, @NotNull CommandListener listener, @NotNull ProgressMonitor monitor) throws NorteRexException
	{
		// An empty list fails this check, so no process is started for it.
		Assertions.check(files.size() > 0);
		List args = new ArrayList();
		args.add("--verbose");
		executeWithListFile("add", resolvePaths(files), args, listener, monitor, 1);
	}
}
