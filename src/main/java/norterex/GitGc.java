/*
 * Runs two git commands in baseDir through ProcessRunner2.run: first gc with prune and aggressive,
 * then prune. Each is given -c settings so gc stays in the foreground and reflog entries, rerere
 * records and unreachable objects expire at once. Only gitPath and baseDir are passed on to the
 * commands.
 */
package norterex;

import java.io.File;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitGc implements FileSyncStrategy
{
	public void writeEntry
	(
		@Nullable String gitPath,
		@NotNull File baseDir,
		long startPos,
		long newPos,
		@NotNull TransferStats stat
	)
		throws GitException
	{
		if (baseDir == null) throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
		if (stat == null) throw new IllegalArgumentException("Argument " + "4" + " for @NotNull parameter must not be null");
		ProcessRunner2.run
		(
			Arrays.asList
			(
				gitPath,
				// Prevent git from detaching
				"-c",
				"gc.autoDetach=0",
				"-c",
				"gc.reflogExpire=0",
				"-c",
				"gc.reflogExpireUnreachable=0",
				"-c",
				"gc.rerereresolved=0",
				"-c",
				"gc.rerereunresolved=0",
				"-c",
				"gc.pruneExpire=now",
				"-c",
				"gc.pruneExpire=now",
				"gc",
				"--prune",
				"--aggressive"
			),
			baseDir
		);
		ProcessRunner2.run
		(
			Arrays.asList
			(
				gitPath,
				// Prevent git from detaching
				"-c",
				"gc.autoDetach=0",
				"-c",
				"gc.reflogExpire=0",
				"-c",
				"gc.reflogExpireUnreachable=0",
				"-c",
				"gc.rerereresolved=0",
				"-c",
				"gc.rerereunresolved=0",
				"-c",
				"gc.pruneExpire=now",
				"-c",
				"gc.pruneExpire=now",
				"prune"
			),
			baseDir
		);
	}
}
