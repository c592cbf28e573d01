/*
 * Runs git worktree add and prune. listPrunable reads the worktree list first, then runs a dry-run
 * prune whose stderr a PruneOutputHandler matches against that list. It returns the matched
 * worktrees.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("rawtypes")
public final class WorktreeCommand extends FileCommand
{
	private final ClientEnvironment factory;

	public WorktreeCommand(@NotNull RepositoryRoot repository, @NotNull ClientEnvironment factory)
	{
		super(repository, factory);
		this.factory = factory;
	}

	public void add(@NotNull File path, @NotNull BranchName branch, @NotNull CommandListener callback, ProgressMonitor monitor) {
		List<String> args = new ArrayList<>();
		args.add("add");
		args.add(path.getAbsolutePath());
		args.add(branch.getTitle());
		// Progress from the checkout is reported to the monitor through a tracker keyed on the
		// "Checking out files: " prefix.
		run("worktree", args, callback, new ProgressTracker(monitor, "Checking out files: "));
	}

	public void prune(CommandListener callback) {
		List<String> args = new ArrayList<>();
		args.add("prune");
		run("worktree", args, callback);
	}

	public List listPrunable(CommandListener callback) throws NorteRexException
	{
		WorktreeList worktreeList = WorktreeList.fromRepository(factory.getGitRepo());
		// The handler needs a valid worktree list to map names from the output; a missing or
		// erroneous list aborts before git runs.
		if (worktreeList == null || worktreeList.hasErrors()) {
			throw new NorteRexException("No valid worktree state of the repository.");
		}

		List<String> args = new ArrayList<>();
		args.add("prune");
		// "--dry-run" makes git report what it would remove without deleting anything.
		args.add("--dry-run");
		PruneOutputHandler handler = new PruneOutputHandler(worktreeList, callback);
		run("worktree", args, handler);
		// A single unmatched removal line aborts the call rather than returning a partial list.
		if (handler.unreliable) {
			throw new NorteRexException("Pruneable worktrees could not be detected reliable.");
		}

		return handler.removed;
	}
}
