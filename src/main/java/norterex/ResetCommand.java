/*
 * Runs git reset in three forms: unstaging paths against HEAD in batches, moving to a given commit
 * with a chosen mode followed by line-ending fixing, and a soft reset to HEAD^. The git and SVN
 * repository handles are only used to build the LineEndingFixer in resetPaths.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ResetCommand extends FileCommand {
	private final GitRepositoryHandle gitRepository;
	private final SvnRepositoryProvider svnContext;

	public ResetCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner, @NotNull GitRepositoryHandle gitRepository, @NotNull SvnRepositoryProvider svnContext) {
		super(repository, runner);
		this.gitRepository = gitRepository;
		this.svnContext = svnContext;
	}

	public void reset(List paths, @NotNull CommandListener commandListener, ProgressMonitor progress) {
		List<String> arguments = new ArrayList<>();
		arguments.add("-q");
		arguments.add("HEAD");

		runInBatches("reset", toRepoFiles(paths), arguments, commandListener, progress, 1);
	}

	public void resetPaths(boolean refresh, @NotNull CommandListener commandListener, @NotNull Pathed path, @NotNull ResetMode mode, ProgressMonitor progress) throws NorteRexException {
		List<String> arguments = new ArrayList<>();
		// For example, HARD with path abc gives --hard abc --. The trailing -- makes git treat the
		// path as a revision, not a file.
		arguments.add("--" + mode.getModeName());
		arguments.add(path.getPath());
		arguments.add("--");

		GitSvnRepository svnContext = this.svnContext.getSvnRepository();
		LineEndingFixer fixer;
		// refresh selects LineEndingFixer.create over createOptional.
		if (refresh)
			fixer = LineEndingFixer.create(getRepository(), this.gitRepository, svnContext, getContext());
		else
			fixer = LineEndingFixer.createOptional(getRepository(), this.gitRepository, svnContext, getContext());

		// The first half of the progress range follows the "Checking out files:" output; the
		// second half goes to fixLineEndings.
		CallbackAdapter callback = new CallbackAdapter(commandListener, new ProgressTracker(RangedProgressMonitor.subRangeStarted(progress, 0, 2), "Checking out files:"));
		run("reset", arguments, callback, true, null, null);

		fixer.fixLineEndings(commandListener, RangedProgressMonitor.subRangeStarted(progress, 1, 2));
	}

	/**
	 * Undoes the last commit with a soft reset to its parent, so its changes stay staged.
	 *
	 * @param listener the call back object exchanged between command line and user
	 */
	public void undoLastCommit(CommandListener listener) {
		List<String> arguments = new ArrayList<>(2);
		arguments.add("--soft");
		// HEAD^ is the first parent, so git reports an error on a commit that has no parent.
		arguments.add("HEAD^");
		arguments.add("--");

		run("reset", arguments, listener, true, null, null, null);
	}
}
