/*
 * Converts paths to repository files and runs git rm over them in batches, with optional --force
 * and --cached flags.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RmCommand extends FileCommand {

	public RmCommand(@NotNull RepositoryRoot repository,
					 @NotNull GitRunner runner) {
		super(repository, runner);
	}

	public void remove(List paths, boolean cached, boolean force, @NotNull CommandListener commandListener, ProgressMonitor progress) {
		List<File> files = toRepoFiles(paths);
		List<String> arguments = new ArrayList<>();
		if (force)
			arguments.add("--force");

		if (cached)
			arguments.add("--cached");

		runInBatches("rm", files, arguments, commandListener, progress);
	}
}
