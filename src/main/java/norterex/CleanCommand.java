/*
 * Builds git clean option lists and runs them through the inherited run, either as a dry run that
 * returns the reported paths or as a forced removal. Both go through buildOptions, so the preview
 * and the real clean use the same -X and -d flags.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs git clean.
 */
public final class CleanCommand extends FileCommand {

	public CleanCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner) {
		super(repository, runner);
	}

	/**
	 * Dry run. Show what would be removed.
	 */
	public List dryRun(boolean onlyIgnored, boolean includeDirectories, CommandListener listener) {
		List options = buildOptions(onlyIgnored, includeDirectories);
		// Appended after the shared flags, so onlyIgnored and includeDirectories both true give
		// -X, -d, --dry-run.
		options.add("--dry-run");

		// The collector receives the command output, and its removedPaths list is returned once
		// run has finished.
		WouldRemoveCollector collector = new WouldRemoveCollector(listener);
		run("clean", options, collector);
		return collector.removedPaths;
	}

	public void clean(boolean onlyIgnored, boolean includeDirectories, CommandListener listener) {
		List options = buildOptions(onlyIgnored, includeDirectories);
		// git clean refuses to delete anything without --force by default.
		options.add("--force");
		run("clean", options, listener);
	}

	@NotNull
	private List buildOptions(boolean onlyIgnored, boolean includeDirectories) {
		List options = new ArrayList();

		if (onlyIgnored) {
			options.add("-X");
		}

		if (includeDirectories) {
			options.add("-d");
		}
		return options;
	}
}
