/*
 * Runs addremove with --verbose over the resolved file paths and optionally a --similarity
 * threshold; unlike AddCommand, an empty file list is not rejected.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddRemoveCommand extends RepositoryCommand
{
	public AddRemoveCommand(RepositoryRoot repository, CommandRunner runner, File directory) {
		super(repository, runner, directory);
	}

	public void addRemove(@NotNull List files, @Nullable Integer similarity,
	                      @NotNull CommandListener listener, @NotNull ProgressMonitor monitor) throws NorteRexException
	{
		List args = new ArrayList();
		args.add("--verbose");
		// A null similarity leaves the option out; for example, 90 adds the two arguments
		// --similarity and 90.
		if (similarity != null) {
			args.add("--similarity");
			args.add(String.valueOf((int) similarity));
		}
		executeWithListFile("addremove", resolvePaths(files), args, listener, monitor, 1);
	}
}
