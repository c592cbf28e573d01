/*
 * Iterates commits from a shared CommitWalkSource. nextCommit pops pending commits, parses each
 * one and returns those its filter accepts. For a rejected commit it queues the parents not yet
 * seen, so the walk continues past it. The parents of an accepted commit are not queued.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jgit.revwalk.RevCommit;

import lombok.SneakyThrows;

/**
 * Depth-first walk over commits, sharing the pending stack with its source; a commit is marked
 * visited when pushed so it is never pushed again afterward.
 */
class CommitWalkIterator implements LogEntryCursor {
    final CommitWalkSource source;
    private final Set visited;

    CommitWalkIterator(CommitWalkSource source) {
        this.source = source;
        // Seeding visited with the commits already pending keeps a parent that is also a start
        // point from being pushed a second time.
        visited = new HashSet(source.pending);
    }

    @Override
    public boolean hasNext() {
        return source.pending.size() > 0;
    }

    @SneakyThrows
    public RevCommit nextCommit() {
        while (source.pending.size() > 0) {
            try {
                RevCommit next = (RevCommit)source.pending.pop();
                visited.add(next);
                source.walk.parseBody(next);

                if (source.filter.include(source.walk, next)) {
                    return next;
                }

                for (int i = 0; i < next.getParentCount(); i++) {
                    RevCommit parent = next.getParent(i);

                    if (visited.add(parent)) {
                        source.pending.push(parent);
                    }
                }

                // In ordered mode a rejected commit is returned too, after its parents have been
                // queued.
                if (source.ordered) {
                    return next;
                }
            } catch (IOException iox) {
                throw GitException.wrap(iox);
            }
        }

        // Reached when every remaining commit is rejected, so null can follow a true hasNext.
        return null;
    }

    @Override
    public Object next() {
        return nextCommit();
    }
}
