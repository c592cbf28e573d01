package norterex;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * The file version a blame file is created for: the file path at a parsed commit, with that
 * commit's details.
 */
public class RevisionKey implements Commit {
    @NotNull
    private final SourcedPath sourcedPath;
    @NotNull
    private final GitCommitInfo commitInfo;

    public RevisionKey(@NotNull RevCommit commit, @NotNull UnixPath path) {
        this.sourcedPath = new SourcedPath(ObjectIds.wrapId(commit), path);
        this.commitInfo = CommitInfos.toCommitInfo(commit);
    }

    public RevisionKey(@NotNull GitCommitInfo commitInfo, @NotNull UnixPath path) {
        this.sourcedPath = new SourcedPath(commitInfo.getCommitId(), path);
        this.commitInfo = commitInfo;
    }

    @NotNull
    @Override
    public SourcedPath getSourcedPath() {
        return sourcedPath;
    }

    @NotNull
    @Override
    public GitCommitInfo getCommitInfo() {
        return commitInfo;
    }
}
