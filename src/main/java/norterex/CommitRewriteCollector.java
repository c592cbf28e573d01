/*
 * Log visitor that tracks a walk over commits until every target has been seen. Each entry removes
 * its hash from remainingCommits and appends it to visitedCommits. A root commit or a merge commit
 * aborts with NorteRexException. A single-parent commit is added to singleParentCommits, and the
 * return value tells the walk whether to go on.
 */
package norterex;

import java.util.List;
import java.util.Set;

final class CommitRewriteCollector implements GitLogEntryHandler {
    final Set remainingCommits;
    final List visitedCommits;
    final boolean continueOnEmpty;
    final List singleParentCommits;

    CommitRewriteCollector(Set remainingCommits, List visitedCommits, boolean continueOnEmpty, List singleParentCommits) {
        this.remainingCommits = remainingCommits;
        this.visitedCommits = visitedCommits;
        this.continueOnEmpty = continueOnEmpty;
        this.singleParentCommits = singleParentCommits;
    }

    @Override
    public boolean handleLogEntry(GitLogEntry vc) throws NorteRexException {
        TextSource2 hash = vc.getCommit();
        this.remainingCommits.remove(hash);
        this.visitedCommits.add(hash);
        // When continueOnEmpty is false, the entry that removes the last target stops the walk
        // here. That commit is never parent-checked and never added to singleParentCommits.
        if (this.remainingCommits.isEmpty() && !this.continueOnEmpty) {
            return false;
        }
        List parents = vc.getParents();
        if (parents.size() == 0) {
            throw new NorteRexException("Can't rewrite initial commit " + vc.getCommit() + ".");
        }
        if (parents.size() != 1) {
            throw new NorteRexException("Can't rewrite merge commit " + vc.getCommit() + ".");
        }
        this.singleParentCommits.add(hash);
        // With continueOnEmpty true, the last target is still checked and added, and false is
        // returned only then. Example: remaining {A}, entry A leaves it empty, so A is recorded
        // and the walk stops.
        return this.remainingCommits.size() > 0;
    }
}
