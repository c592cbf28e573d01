/*
 * Wraps git rebase and its continue, skip and abort steps, plus a range rebase done through
 * SvnOperationRunner and Rebaser instead of the git process. Most steps create a LineEndingFixer
 * before git runs and call fixLineEndings afterwards; abort and rebaseRange use no fixer. Where a
 * monitor is given, nine tenths of its range go to the git run and the last tenth to line-ending
 * fixing. The environment field supplies the repository handles the fixer and the range rebase
 * need.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitRebaseCommand extends FileCommand {

	private final norterex.ClientEnvironment environment;

	public GitRebaseCommand(@NotNull ClientEnvironment environment) {
		super(environment.getRepository(), environment.getGitCommand());
		this.environment = environment;
	}

	public void rebase(
			@Nullable Pathed upstream,
			@Nullable TextSource2 onto,
			@NotNull Pathed from,
			boolean preserveMerges,
			@NotNull CommandListener listener,
			boolean insignificant,
			ProgressMonitor monitor) throws NorteRexException {
		List<String> arguments = new ArrayList<>();
		if (preserveMerges) {
			arguments.add("--rebase-merges");
		}

		// Argument order traced: without onto it is [--rebase-merges] from-name [upstream-name];
		// with onto it is [--rebase-merges] --onto from-name onto-value [upstream-name].
		String branch = BranchName.displayNameOf(from);
		if (onto == null) {
			arguments.add(branch);
		} else {
			arguments.add("--onto");
			arguments.add(branch);
			arguments.add(onto.getValue());
		}

		if (upstream != null)
			arguments.add(BranchName.displayNameOf(upstream));

		// Created before git runs and applied after it, in the last tenth of the progress range.
		LineEndingFixer fixer = LineEndingFixer.createOptional(
				getRepository(), environment.getGitRepo(), environment.getSvnRepository(), getContext());

		CallbackAdapter callback = new CallbackAdapter(
				new RebaseProgressHandler(
						listener,
						RangedProgressMonitor.scaledSubRangeStarted(monitor, 0, 9, 10)),
				null);

		// Unless insignificant, exit codes 1 and 128 are passed to runCode, and the check below
		// handles either return by inspecting stderr.
		int exitCode = runCode(
				"rebase",
				arguments,
				callback,
				true,
				null,
				insignificant ? new int[0] : new int[] { 1, 128 },
				null);
		if (exitCode == 128 || exitCode == 1) {
			String stderrText = callback.getError();
			// A stop whose stderr says "failed to merge in changes" (any case) is treated as a
			// normal conflict stop: the listener is flushed and line endings are still fixed. Any
			// other stderr text, including none, becomes a failure built by the callback.
			if (stderrText != null &&
					stderrText.toLowerCase().contains("failed to merge in changes")) {
				listener.flush();
			} else {
				throw callback.toFailure("rebase", exitCode);
			}
		}

		fixer.fixLineEndings(listener, RangedProgressMonitor.scaledSubRangeStarted(monitor, 9, 10, 10));
	}

	public void rebaseRange(
			@NotNull BranchName parentBranch,
			@NotNull BranchName parentUpstream,
			@NotNull CommandListener listener) throws NorteRexException {
		// Given a no-op monitor, so this path reports no progress.
		SvnOperationRunner operations = new SvnOperationRunner(SvnOperations.openOperation(
				environment, listener, ProgressMonitor.NO_OP));

		Rebaser rebaser = new Rebaser(environment.getSvnRepository(), operations);
		try {
			rebaser.rebase(BranchNameConverter.toRef(parentBranch), BranchNameConverter.toRef(parentUpstream));
		} catch (GitException e) {
			// GitException from the Rebaser is turned into the user-facing error type.
			throw ExceptionMapper.toUserError(e);
		}
	}

	public void continueRebase(@NotNull CommandListener listener) throws NorteRexException {
		List<String> arguments = new ArrayList<>();
		arguments.add("--continue");
		LineEndingFixer fixer = LineEndingFixer.createOptional(
				environment.getRepository(),
				this.environment.getGitRepo(),
				environment.getSvnRepository(),
				getContext());

		run(
				"rebase",
				arguments,
				listener,
				true,
				null,
				null,
				null);
		// Line endings are fixed after continuing, but without progress reporting.
		fixer.fixLineEndings(listener, ProgressMonitor.NO_OP);
	}

	public void skipRebase(@NotNull CommandListener listener) throws NorteRexException {
		List<String> arguments = new ArrayList<>();
		arguments.add("--skip");
		LineEndingFixer fixer = LineEndingFixer.createOptional(
				environment.getRepository(),
				this.environment.getGitRepo(),
				environment.getSvnRepository(),
				getContext());

		run(
				"rebase",
				arguments,
				listener,
				true,
				null,
				null,
				null);
		fixer.fixLineEndings(listener, ProgressMonitor.NO_OP);
	}

	public void abortRebase(@NotNull CommandListener listener) {
		List<String> arguments = new ArrayList<>();
		arguments.add("--abort");

		// Unlike continue and skip, abort creates no fixer, so no line-ending fix follows.
		run(
				"rebase",
				arguments,
				listener,
				true,
				null,
				null,
				null);
	}

	public void interactiveRebase(
			@NotNull Pathed upstream,
			@Nullable Boolean autosquash,
			ObjectConsumer output,
			@NotNull CommandListener listener,
			ProgressMonitor monitor) throws NorteRexException {
		List<String> arguments = new ArrayList<>();
		// A null autosquash adds neither flag, leaving git's configured default in effect.
		if (autosquash != null) {
			if (autosquash) {
				arguments.add("--autosquash");
			} else {
				arguments.add("--no-autosquash");
			}
		}
		arguments.add("--interactive");
		arguments.add(upstream.getPath());

		LineEndingFixer fixer = LineEndingFixer.createOptional(
				getRepository(),
				this.environment.getGitRepo(),
				this.environment.getSvnRepository(),
				getContext());

		// The exit code is discarded, so unlike rebase no stderr check or failure mapping happens
		// here; output receives the command's objects.
		runCode(
				"rebase",
				arguments,
				output,
				new CallbackAdapter(
						new RebaseProgressHandler(
								listener,
								RangedProgressMonitor.scaledSubRangeStarted(monitor, 0, 9, 10)), null),
				false,
				null,
				new int[0],
				null);

		fixer.fixLineEndings(listener, RangedProgressMonitor.scaledSubRangeStarted(monitor, 9, 10, 10));
	}
}
