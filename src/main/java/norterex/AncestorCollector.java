/*
 * Collects the draft and secret commits reachable from a starting revision by walking parent
 * links. Each step runs a single-revision log fetch and wraps the results in a read-only list. A
 * pending list kept in descending order and a set of visited revision numbers keep a commit
 * reached through two merge parents from being collected twice.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AncestorCollector {
    private final List ancestors;

    public static AncestorCollector collectAncestors(HgRepository repository) {
        List<BranchRef> ancestors = new ArrayList();
        Set<Integer> visitedRevisions = new HashSet();
        List<Integer> pendingRevisions = new ArrayList();
        // The walk starts from the value getParentCount() returns, which is used directly as a
        // revision number.
        pendingRevisions.add(repository.getParentCount());

        // Walks the parents, highest revision first, as long as the commits are draft or secret.
        while(!pendingRevisions.isEmpty()) {
            int revision = pendingRevisions.remove(0);
            BranchRef[] commitHolder = new BranchRef[1];
            HgLogFetcher fetcher = new HgLogFetcher(repository);
            // A lambda cannot assign a local variable, so the callback stores the fetched commit
            // in a one-element array.
            fetcher.fetchRange(revision, revision, (entry) -> {
                commitHolder[0] = entry.getCommit();
                return false;
            }, ProgressMonitor.NO_OP, CancelToken.NEVER);
            BranchRef commit = commitHolder[0];
            // A revision that yields no log entry is dropped, and the walk continues with the
            // rest.
            if (commit == null) {
                continue;
            }

            // Reaching an already visited revision skips it, and the walk goes on with the other
            // pending revisions.
            if (!visitedRevisions.add(commit.getRevisionNumber())) {
                continue;
            }

            FileChanges changes = commit.getFileChanges();
            // A commit with any other FileChanges value is neither collected nor followed, so the
            // walk stops along that line.
            if (changes == FileChanges.SECRET || changes == FileChanges.DRAFT) {
                ancestors.add(commit);
                int parentRev = commit.getParent1Index();
                // A parent index of -1 means there is no parent.
                if (parentRev != -1) {
                    pendingRevisions.add(parentRev);
                }

                parentRev = commit.getParent2Index();
                if (parentRev != -1) {
                    pendingRevisions.add(parentRev);
                }

                // Sorting and then reversing gives descending order, so remove(0) takes the
                // highest pending revision; for example, [5, 9, 7] becomes [9, 7, 5]. Duplicate
                // entries may stay in the list and are dropped later by the visited check.
                Collections.sort(pendingRevisions);
                Collections.reverse(pendingRevisions);
            }
        }

        return new AncestorCollector(ancestors);
    }

    public AncestorCollector(List ancestors) {
        this.ancestors = ancestors;
    }

    /**
     * This is a read-only view, so later changes to the list passed to the constructor still show
     * through it.
     */
    public List getAncestors() {
        return Collections.unmodifiableList(this.ancestors);
    }
}
