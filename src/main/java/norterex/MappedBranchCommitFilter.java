/*
 * Keeps only commits that the remote tracker knows and that resolve to a mapping with both a
 * branch and a source. Used as a JGit RevFilter, it parses each commit body before testing it.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.errors.StopWalkException;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;

public class MappedBranchCommitFilter extends RevFilter {
    private final GitSvnRepository repository;

    public MappedBranchCommitFilter(GitSvnRepository repository) {
        this.repository = repository;
    }

    public static boolean matches(GitSvnRepository repository, RevCommit commit) {
        CommitObjectStore objectStore = repository.getRemoteTracker();
        CommitHash hash = CommitHash.fromNullableId(commit);
        CommitMeta commitMeta = objectStore.findTree(hash);

        // A commit absent from the tracker store is excluded, not treated as an error.
        if (commitMeta == null) {
            return false;
        } else {
            try {
                if (false) throw (GitException) null;
                BranchMapping mapping = repository.resolveRemoteLocation(commitMeta);
                return mapping == null ? false : mapping.getBranch() != null && mapping.getSource() != null;
            } catch (GitException gitx) {
                // A resolution failure ends the entire walk through JGit's StopWalkException,
                // rather than excluding just this commit.
                throw StopWalkException.INSTANCE;
            }
        }
    }

    @Override
    public boolean include(RevWalk walker, RevCommit cmit) throws IOException {
        walker.parseBody(cmit);

        try {
            if (false) throw (GitException) null;
            return matches(this.repository, cmit);
        } catch (GitException gitx) {
            throw new IOException(gitx.getMessage());
        }
    }

    @Override
    public RevFilter clone() {
        return this;
    }
}
