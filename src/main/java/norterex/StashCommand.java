/*
 * Creates, applies, drops and stores stashes by running git stash. savePaths reads the commit ids
 * of existing stash entries before running and compares them afterwards to find the new entry.
 * apply and drop convert a commit id into its stash ref name by scanning the same list, so the
 * stash must still be listed when they are called.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashCommand extends FileCommand
{
	private final GitRepositoryHandle gitRepo;

	public StashCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner, @NotNull GitRepositoryHandle gitRunner)
	{
		super(repository, runner);
		gitRepo = gitRunner;
	}

	public @Nullable StashEntry2 save(boolean keepIndex, boolean untracked, @Nullable String message, @NotNull CommandListener callback) throws NorteRexException
	{
		return savePaths(null, keepIndex, untracked, message, callback);
	}

	public @Nullable StashEntry2 savePaths(@Nullable List paths, boolean keepIndex, boolean untracked, @Nullable String message, @NotNull CommandListener callback) throws NorteRexException
	{
		// Path-limited stashing uses the "push" subcommand, which needs Git 2.14 or later; a
		// whole-tree save has no version requirement.
		Assertions.check(paths == null || GitExecutable.isVersionAtLeast(getGitVersion(), "2.14"));

		// Snapshot taken before running so that only an entry created by this call counts as new.
		Set<TextSource2> old = new HashSet<>();
		for(StashEntry2 stash : BranchRefs2.listStashes(gitRepo))
			old.add(stash.getCommitId());


		List<String> args = new ArrayList<>();
		boolean push = paths != null;
		args.add((push ? "push" : "save"));
		if (keepIndex) args.add("--keep-index");
		if (untracked) args.add("--include-untracked");
		// "push" takes the message as an option; "save" takes it as its trailing argument (git keeps
		// a "--" before it as part of the message).
		if (message != null) {
			if (push) {
				args.add("--message");
			}
			args.add(quote(message));
		}
		if(paths != null)
			runInBatches("stash", toRepoFiles(paths), args, callback, ProgressMonitor.NO_OP);
		else
			run("stash", args, callback);

		// The first entry with an unseen id is accepted only if its ref name contains "@{0}", i.e.
		// it is the newest stash; otherwise an exception is thrown instead of returning a possibly
		// wrong entry. If no id is new, for example when there was nothing to stash, null is
		// returned.
		for(StashEntry2 stash : BranchRefs2.listStashes(gitRepo))
			if (!old.contains(stash.getCommitId()))
			{
				if(stash.getRefName().contains("@{0}"))
					return stash;
				else
					throw new NorteRexException("Could not reliably determine stash ID.");
			}

		return null;
	}

	public void apply(TextSource2 stash, boolean index, boolean remove, @NotNull CommandListener callback) throws NorteRexException
	{
		List<String> args = new ArrayList<>();
		if (remove) {
			args.add("pop");
		} else {
			args.add("apply");
		}
		if (index) args.add("--index");
		// Stash subcommands take a ref such as stash@{2}, so the commit id is translated first;
		// this throws if the id is no longer listed.
		args.add(findRefName(stash, gitRepo));

		run("stash", args, callback);
	}

	public void drop(TextSource2 stash, @NotNull CommandListener callback) throws NorteRexException
	{
		List<String> args = new ArrayList<>();
		args.add("drop");
		args.add(findRefName(stash, gitRepo));
		run("stash", args, callback);
	}

	public void store(@NotNull TextSource2 stash, @Nullable String message, @NotNull CommandListener callback)
	{
		List<String> args = new ArrayList<>();
		args.add("store");
		args.add("-m");
		if (message != null) {
			args.add(quote(message));
		} else {
			// Without a caller message the stash commit's own message is reused, so "-m" is always
			// followed by a value.
			args.add(gitRepo.getCommitInfo(stash).getMessage());
		}
		args.add(stash.getValue());
		run("stash", args, callback);
	}

	private static String quote(@NotNull String message) {
		// Prefixes each double quote with a backslash; say "hi" becomes say \"hi\".
		return message.replace("\"", "\\\"");
	}

	private static String findRefName(TextSource2 stash, GitRepositoryHandle repository) throws NorteRexException
	{
		for(StashEntry2 entry : BranchRefs2.listStashes(repository))
			if (entry.getCommitId().equals(stash) ) return entry.getRefName();

		throw new NorteRexException("Couldn't not find stash '" + stash + "' in reflog.");
	}
}
