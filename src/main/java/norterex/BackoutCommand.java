/*
 * Backs out one revision by running backout with -r for that revision and an explicit -m message
 * that names it.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BackoutCommand extends RepositoryCommand
{
	public BackoutCommand(RepositoryRoot repository, CommandRunner runner, File directory) {
		super(repository, runner, directory);
	}

	public void backout(@NotNull TextSource2 revision, @NotNull CommandListener listener,
	                    @NotNull CancelToken cancel) throws NorteRexException {
		final List arguments = new ArrayList();
		arguments.add("-r");
		arguments.add(revision.getValue());
		// what about tool, merge and date?
		arguments.add("-m");
		// The message takes the revision value through TextUtils.truncate with a limit of 12, so a
		// long hash appears in shortened form.
		arguments.add("Backed out changeset " + TextUtils.truncate(revision.getValue(), 12));
		this.execute("backout", arguments, listener, cancel);
	}
}
