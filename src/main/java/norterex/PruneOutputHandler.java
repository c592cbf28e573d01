/*
 * Command listener for a worktree prune run that matches each "Removing worktrees/<name>: ..."
 * stderr line to a known worktree. Every line is still forwarded to the wrapped callback.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("rawtypes")
class PruneOutputHandler extends DelegatingCommandListener
{
	/**
	 * Worktrees from the list whose names appeared in removal lines, in output order.
	 */
	final List removed = new ArrayList();

	private final WorktreeList worktreeList;
	/**
	 * Set once any removal line cannot be matched to a listed worktree; callers must not trust the
	 * removed list then.
	 */
	boolean unreliable;
	public PruneOutputHandler(WorktreeList worktreeList, CommandListener callback) {
		super(callback);
		this.worktreeList = worktreeList;
	}

	@Override
	public void printStderr(@NotNull String line) {
		final String prefix = "Removing worktrees/";
		if (line.startsWith(prefix)) {
			final String name = line.substring(prefix.length());
			// For "Removing worktrees/feat: gitdir file points to non-existent location" the name
			// is "feat"; dotsPos > 0 rejects lines with no separator or an empty name.
			final int dotsPos = name.indexOf(": ");

			final WorktreeInfo worktree = dotsPos > 0 ? worktreeList.findByName(name.substring(0, dotsPos)) : null;
			if (worktree != null) {
				removed.add(worktree);
			} else {
				unreliable = true;
			}
		}
		// Forwarded whether or not the line was matched, so the caller's listener sees the full
		// output.
		super.printStderr(line);
	}
}
