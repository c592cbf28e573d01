/*
 * Log visitor for collectCommits' walk from the tip downward. For every entry it records the entry
 * as a child of each of its parents. It also follows HEAD's first-parent chain, collecting those
 * commits until every requested one has been met. Returning true keeps the walk going, false ends
 * it.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.Set;

final class RewriteLogVisitor implements LogEntryHandler {
    /**
     * The stopOnFirstMatch argument is stored as keepGoing; when it is false, the commit that
     * empties pending lands in ordered but not in visited.
     */
    RewriteLogVisitor(HgRepository repo, FileSet ancestryMap,
                      Set pendingCommits, List collectedCommits,
                      boolean stopOnFirstMatch, List resultList) throws NorteRexException {
        this.repository = repo;
        this.ancestry = ancestryMap;
        this.pending = pendingCommits;
        this.ordered = collectedCommits;
        this.keepGoing = stopOnFirstMatch;
        this.visited = resultList;
        this.currentHead = this.repository.requireHeadRevision();
    }

    // follows the first-parent chain from HEAD, recording every commit's children on the way
    @Override
    public boolean handleLogEntry(LogEntry entry) throws NorteRexException {
        TextSource2 rev = entry.getRevision();
        TextSource2 parent1 = entry.getParent1();
        // Any entry without a first parent aborts the whole walk, even one off HEAD's chain.
        if (parent1 == null) {
            throw new NorteRexException("Can't rewrite the initial commit.");
        } else {
            this.ancestry.put(parent1, rev);
            TextSource2 parent2 = entry.getParent2();
            if (parent2 != null) {
                this.ancestry.put(parent2, rev);
            }

            // Entries off the chain only feed ancestry, which lets collectCommits spot chain
            // commits with more than one child.
            if (!Objects.equals(rev, this.currentHead)) {
                return true;
            } else {
                this.currentHead = parent1;
                this.pending.remove(rev);
                this.ordered.add(rev);
                // Example: chain C (HEAD), B, A with pending {B}. C matches, pending stays {B}, C
                // joins visited and the walk goes on. B then empties pending. With the flag false
                // it returns false, leaving visited [C] and ordered [C, B]. With the flag true, B
                // passes the merge check, joins visited, and the walk ends.
                if (!this.pending.isEmpty() || this.keepGoing) {
                    if (parent2 != null) {
                        throw new NorteRexException("Can't rewrite merge commit " + ShortSha.shortenSource(entry.getRevision()) + ".");
                    } else {
                        this.visited.add(rev);
                        return this.pending.size() > 0;
                    }
                } else {
                    return false;
                }
            }
        }
    }

    final HgRepository repository;
    final FileSet ancestry;
    final Set pending;
    final List ordered;
    final boolean keepGoing;
    final List visited;
    /**
     * Next commit expected on the first-parent chain, starting at HEAD.
     */
    private TextSource2 currentHead;
}
