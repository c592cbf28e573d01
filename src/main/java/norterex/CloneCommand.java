/*
 * Clones a repository from a source URL into a destination directory. It builds on CommandBase, so
 * it needs only a runner and no repository or working directory.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CloneCommand extends CommandBase
{
	public CloneCommand(@NotNull CommandRunner runner) {
		super(runner);
	}

	public void cloneRepo(@NotNull String srcUrl, @NotNull File destDir, @NotNull CommandListener listener,
	                      @NotNull CancelToken cancelToken) throws NorteRexException
	{
		List args = new ArrayList();
		args.add(srcUrl);
		// The destination is passed as an absolute path, so the clone does not depend on the
		// runner's current directory.
		args.add(destDir.getAbsolutePath());
		executeWithExitCodes("clone", args, listener, new int[0], cancelToken);
	}
}
