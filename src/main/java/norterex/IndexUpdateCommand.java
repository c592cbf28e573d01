/*
 * Builds argument lists for git "update-index" and hands them to the inherited run helpers. One
 * call records a single index entry from a file mode, an object id and a path, and one refreshes
 * the index. Two toggle a per-path flag, and these pass the repository-relative file list
 * separately to runInBatches instead of appending paths to the argument list.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

public class IndexUpdateCommand extends FileCommand
{
	public IndexUpdateCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner)
	{
		super(repository, runner);
	}

	public void addCacheInfo(UnixPath path, FileMode mode, TextSource2 commit, CommandListener callback)
	{
		List<String> args = new ArrayList<>(3);
		args.add("--cacheinfo");
		args.add(mode.toString());
		args.add(commit.getValue());
		// The path is resolved, made relative to the repository, and given forward slashes, the
		// separator git uses for index paths; on Windows "src\a.txt" becomes "src/a.txt".
		args.add(toRelativePath(resolveFile(path)).replace(File.separatorChar, '/'));
		run("update-index", args, callback);
	}

	public void refresh(boolean ignoreSub)
	{
		List<String> args = new ArrayList<>();
		// The optional flag is added before "--refresh" so that it is in effect for the refresh.
		if(ignoreSub)
			args.add("--ignore-submodules");
		args.add("--refresh");
		runWithCallback("update-index", args, CommandListener.silent, (CancelToken)null);
	}

	public void setAssumeUnchanged(List paths, boolean unchanged, final CommandListener callback)
	{
		// A single option turns the flag on or off for every path passed in.
		List<String> args = Arrays.asList(unchanged ? "--assume-unchanged" : "--no-assume-unchanged");
		runInBatches("update-index", toRepoFiles(paths), args, callback, ProgressMonitor.NO_OP);
	}

	public void setSkipWorktree(List paths, boolean skip, final CommandListener callback)
	{
		List<String> args = Arrays.asList(skip ? "--skip-worktree" : "--no-skip-worktree");
		runInBatches("update-index", toRepoFiles(paths), args, callback, ProgressMonitor.NO_OP);
	}
}
