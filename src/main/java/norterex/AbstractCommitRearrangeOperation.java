/*
 * Rewrites a run of first-parent commits on the current branch by replaying them onto a temporary
 * branch; subclasses choose the commits and do the replaying. executeCommand opens a client
 * environment and checks that HEAD still equals the snapshot's commit. It then runs a
 * RebaseRunner, which calls back into rebaseCommits and leaves the result in a one-element array
 * that executeCommand reads. rebaseCommits requires a clean index and working tree. It builds the
 * oldest-first commit list and creates and checks out the temp branch. After calling
 * performOperation, it always returns to the original branch and deletes the temp branch.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractCommitRearrangeOperation extends AbstractRepositoryCommand {
	private final String name;
	private final StashSettingsProvider operation;
	private final DialogParent dialogParent;
	/**
	 * HEAD commit recorded when the command was built; if the repository has moved since,
	 * executeCommand throws OutdatedCommitsException instead of rewriting.
	 */
	private final TextSource2 expectedHead;

	/**
	 * Returns nested pairs: the first element is a pair of (set of commits to gather, omit-first
	 * flag) fed to collectCommits, and the second is opaque data handed on to performOperation.
	 */
	@NotNull
	protected abstract BlockSplit loadEntries(@NotNull GitRepositoryHandle repo) throws NorteRexException;

	/**
	 * Receives the commits oldest-first and a picker bound to the environment whose temp branch is
	 * checked out; its return value becomes the command's result.
	 */
	@Nullable
	protected abstract TextSource2 performOperation(@NotNull List commits, Object data, CherryPickExecutor picker, @NotNull ProgressMonitor monitor) throws NorteRexException;

	protected AbstractCommitRearrangeOperation(@NotNull String name, @NotNull GitRepoSnapshot repoData,
			@NotNull CommandCallback3 callback,
			@NotNull StashSettingsProvider operation,
			@NotNull DialogParent progressMonitor) {
		super(repoData, callback);

		this.name = name;
		this.operation = operation;
		this.dialogParent = progressMonitor;
		this.expectedHead = Assertions.checkNotNull(repoData.getSourceInfo());
	}

	protected TextSource2 executeCommand(@NotNull RepositoryRoot freezeEntries, @NotNull EnvironmentFactory options,
			@NotNull CommandListener compressor, @NotNull ProgressMonitor monitor) throws NorteRexException {
		ClientEnvironment env = options.createClientEnvironment(freezeEntries);
		Throwable primary = null;

		try {
			GitRepositoryHandle repo = env.getGitRepo();
			TextSource2 head = repo.resolveHead();
			if (Objects.equals(head, this.expectedHead)) {
				// RebaseRunner's callback returns void, so rebaseCommits' result comes back
				// through this single slot, filled before execute returns.
				TextSource2[] resultHolder = new TextSource2[1];
				RebaseRunner action = new RebaseRunner(this, this.name, env, compressor, false, false, monitor,
						this.operation, this.dialogParent, resultHolder, env, repo, head);
				action.execute();
				TextSource2 result = resultHolder[0];
				return result;
			}

			throw new OutdatedCommitsException();
		} catch (Throwable ex) {
			primary = ex;
			throw ex;
		} finally {
			if (env != null) {
				if (primary != null) {
					try {
						env.close();
					} catch (Throwable suppressed) {
						primary.addSuppressed(suppressed);
					}
				} else {
					env.close();
				}
			}

		}
	}

	@Nullable
	TextSource2 rebaseCommits(CommandListener compressor, ProgressMonitor monitor, ClientEnvironment environment,
			GitRepositoryHandle repo, TextSource2 head) throws NorteRexException {
		checkClean(environment);
		BlockSplit entries = this.loadEntries(repo);
		List commits = collectCommits((Set) ((BlockSplit) entries.getFirst()).getFirst(),
				((Boolean) ((BlockSplit) entries.getFirst()).getSecond()).booleanValue(), environment);
		// The first-parent walk starts at HEAD and so yields newest first; reversing gives replay
		// order, e.g. walked [C3, C2, C1] becomes [C1, C2, C3].
		Collections.reverse(commits);
		// The temp branch starts at the first parent of the oldest collected commit (C1's parent
		// in the example above), or at HEAD when nothing was collected.
		TextSource2 base = commits.size() > 0 ? repo.getCommitInfo((TextSource2) commits.get(0))
				.getParents().get(0) : repo.resolveHead();
		BranchName tempName = createTempBranch(base, environment, compressor);
		// Read before the checkout below, while HEAD is still the original branch; when it is
		// null, later steps fall back to the HEAD commit id.
		BranchName oldName = environment.getGitRepo().getHeadRef();

		try {
			try {
				environment.getGitCheckoutCommand().checkout(tempName, null, false, false, false,
						compressor, ProgressMonitor.NO_OP);
				CherryPickExecutor picker = new CherryPickExecutor(environment, compressor);
				TextSource2 result = this.performOperation(commits, entries.getSecond(), picker, monitor);
				// Reached only when performOperation returned normally; the original branch is
				// force-recreated with no start point while the temp branch is still checked out.
				if (oldName != null) {
					environment.getCreateBranchCommand().createBranch(oldName, null, true, compressor);
				}

				return result;
			} catch (NorteRexException ex) {
				// On failure, a hard reset to the original branch, or to the original HEAD commit,
				// discards partial picks before the exception is rethrown.
				Pathed tempUpstreamSpec = oldName != null ? oldName : new LabeledValue(head);
				environment.getGitResetCommand().resetPaths(false, compressor, tempUpstreamSpec, ResetMode.HARD,
						ProgressMonitor.NO_OP);
				throw ex;
			}
		} finally {
			// Runs on success and failure alike; it must leave the temp branch before deleting it,
			// otherwise deleteBranch would target the checked-out branch.
			Pathed tempUpstreamSpec = oldName != null ? oldName
					: new LabeledValue(repo.resolveHead());
			environment.getGitCheckoutCommand().checkout(tempUpstreamSpec, null, false, false, false,
					compressor, ProgressMonitor.NO_OP);
			environment.getDeleteBranchCommand().deleteBranch(tempName, compressor);
		}
	}

	/**
	 * The index is checked first, with DIRTY submodule handling, and then the working tree, with
	 * ALL; both failures carry the same stash hint.
	 */
	private static void checkClean(ClientEnvironment env) throws NorteRexException {
		GitStatusCommand statusCommands = env.getGitStatusCommand();
		String hint = "To rearrange commits, the working tree as well as the Index must be clean. You may stash away local changes.";
		if (!statusCommands.isIndexClean(SubmoduleIgnoreMode.DIRTY)) {
			throw new NorteRexException(
			        "The Index contains changes.", hint);

		} else if (!statusCommands.isWorkTreeClean(SubmoduleIgnoreMode.ALL)) {
			throw new NorteRexException(
                    "The working tree has local changes.", hint);
			
		}
	}

	/**
	 * Walks first parents from HEAD, and CommitRewriteCollector fills result with the commits to
	 * rewrite; the assertion requires that every requested entry was reached during the walk.
	 */
	private static List collectCommits(Set entries, boolean omitFirst, @NotNull ClientEnvironment environment) {
		GitRepositoryHandle repo = environment.getGitRepo();
		ArrayList result = new ArrayList();
		ArrayList remaining = new ArrayList();
		TextSource2 head = repo.resolveHead();
		Set disposables = new HashSet(entries);
		CommitRewriteCollector processor = new CommitRewriteCollector(disposables, remaining, omitFirst, result);
		environment.getCommitLogWalker().walkFirstParents(head, processor, CancelToken.NEVER);
		Assertions.check(remaining.containsAll(entries));
		return result;
	}

	private static BranchName createTempBranch(@NotNull TextSource2 base,
			@NotNull ClientEnvironment environment, @NotNull CommandListener compressor) {
		Set existingBranches = new HashSet();

		// Only refs for which isBranch holds count as taken names.
		for (CommitRefProvider branch : (List<CommitRefProvider>) environment.getBranchRefs().listAllRefs()) {
			BranchName name = branch.getRef();
			if (name.isBranch()) {
				existingBranches.add(name.getTitle());
			}
		}

		// Pick a name that no local branch uses yet.
		String tempBranchName = "norterex-temp";
		// Tries "norterex-temp", then "norterex-temp-1", "-2" and so on until a free name is
		// found; suffix never is 0 in the loop.
		int suffix = 1;
		// Example: with "norterex-temp" and "norterex-temp-1" both taken, the first pass yields
		// "-1" and the second "-2", which is then free.
		while (existingBranches.contains(tempBranchName)) {
			tempBranchName = suffix == 0 ? "norterex-temp" : "norterex-temp-" + suffix;
			suffix++;
		}

		BranchName result = BranchName.branch(tempBranchName);
		// Created with the force flag false at the base commit; the loop above ensures the name is
		// unused.
		environment.getCreateBranchCommand().createBranch(result, new LabeledValue(base), false, compressor);
		return result;
	}

	/**
	 * Generic entry point; it casts options to EnvironmentFactory and delegates to the typed
	 * overload above.
	 */
	@Override
	protected TextSource2 executeCommand(@NotNull RepositoryRoot freezeEntries, @NotNull Object options, @NotNull CommandListener compressor, @NotNull ProgressMonitor monitor) throws NorteRexException {
	    return executeCommand(freezeEntries, (EnvironmentFactory)options, compressor, monitor);
	  }
}
