/*
 * Background merge task for one repository. It runs MergeExecutor through the submodule updater,
 * formats the commit message and reports the changeset as changed. For SVN-backed repositories it
 * also rewrites the merge message to name the merged SVN branches. Every path returns null, so no
 * EdtResult is handed back.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MergeOperation2 extends SingleRepositoryTask {
	final MergeInfo target;
	final boolean fastForward;
	final boolean commit;
	private final BranchCallback listener;

	public MergeOperation2(RepositoryRoot repository, MergeInfo target, boolean fastForward, boolean commit, BranchCallback listener) {
		super(repository);
		this.target = target;
		this.fastForward = fastForward;
		this.commit = commit;
		this.listener = listener;
	}

	@Override
	protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		Log.info("Merge " + changeset + " (fastForward=" + this.fastForward + ", commit=" + this.commit + ")");
		SubmoduleUpdater.updateWithHook(new MergeExecutor(this), SubmoduleRecursionMode.on, environment, this.listener, outputSink, changeListener, progress, cancelToken);
		CommitMessageFormatter.applyTo(environment.getGitRepo());
		// INFINITY depth marks everything below the changeset as changed, not just its root.
		changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
		GitSvnRepository svnRepository = environment.getSvnRepository();
		if (!svnRepository.hasRemotes()) {
			return null;
		}

		// For SVN-backed repositories, name the merged SVN branches in the merge message.
		GitRepositoryHandle repository = environment.getGitRepo();
		// Each merge head is mapped from commit to SVN tree to remote location. Heads whose tree
		// lookup fails or finds nothing, or that have no location, are skipped, but a failure
		// while resolving the location becomes a user error and ends the task.
		List<TextSource2> revisions = repository.getMergeHeads(false);
		List<String> names = new ArrayList();
		for (TextSource2 revision : revisions) {
			CommitMeta meta;
			try {
				if (false) throw (GitException) null;
				meta = svnRepository.getRemoteTracker().findTree(new CommitHash(revision.getValue()));
			} catch (GitException ex) {
				continue;
			}
			if (meta == null) {
				continue;
			}

			BranchMapping mapping;
			try {
				if (false) throw (GitException) null;
				mapping = svnRepository.resolveRemoteLocation(meta);
			} catch (GitException ex) {
				throw ExceptionMapper.toUserError(ex);
			}

			if (mapping == null) {
				continue;
			}
			names.add(mapping.getBranch().getLocal());
		}

		if (names.isEmpty()) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("Merged from branch ");
		int count = names.size();

		// With names trunk and release the message reads: Merged from branch 'trunk', 'release'.
		for(int i = 0; i < count; ++i) {
			if (i > 0) {
				builder.append(", ");
			}

			builder.append("'");
			builder.append(names.get(i));
			builder.append("'");
		}

		repository.writeMergeMsg(builder.toString());
		return null;
	}
}
