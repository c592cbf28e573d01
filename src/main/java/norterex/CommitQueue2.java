package norterex;

import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of sending local commits to the remote, one commit at a time: the commits still to
 * send (the next one last), the remote commit reached so far, the local commit sent last and the
 * revisions. Each step makes a new queue; the fields are never changed.
 */
public class CommitQueue2 {
    /**
     * The commits still to send, newest first, so that the next one is the last element.
     */
    @NotNull
    public final List<RevCommit> commits;
    public final int batchSize;
    /**
     * The remote commit the queue has reached, or null before the first one.
     */
    @Nullable
    public final RevCommit head;
    /**
     * The local commit sent last, or the starting point before any was sent.
     */
    @Nullable
    public final RevCommit tail;
    /**
     * The remote revision of the state fetched last.
     */
    public final long revision;
    /**
     * Whether the commit sent last carries tracker metadata.
     */
    public final boolean hasMetadata;
    /**
     * The revision the commit sent last created, or -1 if it created none.
     */
    public final long copyRevision;
    @NotNull
    public final SelectionModel state;
    /**
     * Extra data a step hands on to the next one, or null.
     */
    @Nullable
    public final Object details;

    public CommitQueue2(@NotNull List<RevCommit> commits, int batchSize, @Nullable RevCommit head, @Nullable RevCommit tail,
        long revision, boolean hasMetadata, long copyRevision, @NotNull SelectionModel state, @Nullable Object details) {
        this.commits = commits;
        this.batchSize = batchSize;
        this.head = head;
        this.tail = tail;
        this.revision = revision;
        this.hasMetadata = hasMetadata;
        this.copyRevision = copyRevision;
        this.state = state;
        this.details = details;
    }

    public boolean hasMore() {
        return !commits.isEmpty();
    }

    /**
     * The commit to send next; it stays in the queue until a step makes a queue without it.
     */
    @NotNull
    public RevCommit next() {
        return commits.get(commits.size() - 1);
    }

    /**
     * True once every commit was sent.
     */
    public boolean isDone() {
        return !hasMore();
    }
}
