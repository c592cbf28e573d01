/*
 * Cherry-picks one commit onto a named ref as a history rewrite. determineCommits checks that the
 * commit is reachable and wraps its repository revision as the single block to rewrite.
 * rewriteCommits sends each listed commit to the session requester. For the target commit it also
 * sends the ref name and keeps that response as the new commit. run casts its input to a session
 * factory and calls execute, which runs the base rewrite and then the finish callback.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CherryPickTask2 extends AbstractHistoryRewrite {
	private final TextSource2 commit;
	private final String refName;
	private final Runnable finishCallback;

	public CherryPickTask2(@NotNull RepoState repoState, @NotNull TextSource2 commit, @NotNull String refName, @NotNull CommandCallback3 callback, @NotNull Runnable finishCallback) {
		super(repoState, callback);
		this.commit = commit;
		this.refName = refName;
		this.finishCallback = finishCallback;
	}

	@NotNull
	@Override
	protected BlockSplit determineCommits(@NotNull HgRepository repository) throws NorteRexException {
		this.checkReachable(repository, this.commit);
		// The commit is resolved to its revision number and back, which yields the repository's
		// own revision object for it.
		TextSource2 origCommit = repository.getRevision(repository.getRevisionNumber(this.commit)).getRevision();
		BlockSplit blockSplit = new BlockSplit(new BlockSplit(Collections.singleton(origCommit), true), null);
		return blockSplit;
	}

	@Override
	protected TextSource2 rewriteCommits(@NotNull List commits, @NotNull SessionRequester requester, @Nullable Object text, @NotNull CommandSession session, @NotNull CommandListener listener, @NotNull ProgressMonitor monitor) throws NorteRexException {
		TextSource2 newCommit = null;
		ProgressIterator progress = new ProgressIterator(commits, monitor);
		while (progress.hasNext()) {
			TextSource2 commit = (TextSource2) progress.next();
			monitor.setText(DialogStrings.appendEllipsis("Cherry picking " + ShortSha.shortenSource(commit)));
			requester.sendRequest(commit, listener);
			// Only the commit equal to the picked one gets the ref name command and has its
			// response kept. Every other commit still has its response read, so each request is
			// matched by one read.
			if (commit.equals(this.commit)) {
				requester.sendCommand(this.refName, listener);
				newCommit = requester.readResponse(listener);
				continue;
			}
			requester.readResponse(listener);
		}
		// Stays null when no iterated commit equals the picked commit.
		return newCommit;
	}

	public EdtResult execute(@NotNull SessionFactory sessionFactory, @NotNull OutputLineSink sink, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
		// The finish callback runs only when super.run returns normally; an exception skips
		// it.
		EdtResult callback = super.run(sessionFactory, sink, listener, monitor, token);
		this.finishCallback.run();
		return callback;
	}

	@Override
	public EdtResult run(@NotNull Object input, @NotNull OutputLineSink sink, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
		return this.execute((SessionFactory) input, sink, listener, monitor, token);
	}
}
