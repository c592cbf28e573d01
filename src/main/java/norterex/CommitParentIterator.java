/*
 * Lazily follows first parents from a start commit and yields each commit until one has tracker
 * metadata. That commit is handed to the BranchBuilder through loadMetadata and setFetchedCommit
 * and is not yielded. current holds a commit already fetched but not yet consumed, and next the
 * commit to examine after it. hasNext and next share this single lookahead.
 */
package norterex;

import java.util.Iterator;

import org.eclipse.jgit.revwalk.RevCommit;

public class CommitParentIterator implements LogEntryCursor {
  /**
   * Shared iterator that never yields an element.
   */
  public static final Iterator EMPTY_ITERATOR = new EmptyCommitIterator();

  private final BranchBuilder history;
  private final GitSvnRepository repository;
  private RevCommit current;
  private RevCommit next;

  public CommitParentIterator(BranchBuilder history, GitSvnRepository repository, RevCommit start) {
    this.history = history;
    this.repository = repository;

    this.current = null;
    this.next = start;
  }

  @Override
  public boolean hasNext() {
    return advance() != null;
  }

  public RevCommit consumeCommit() {
    final RevCommit current = advance();

    if (current != null) {
      this.current = null;  // Will advance on the next call
    }

    return current;
  }

  private RevCommit advance() {
    // Avoid repeated fetch if hasNext() is called twice
    if (current != null) {
      return current;
    }

    if (next == null) {
      // No more commits
      return null;
    }

    current = next;

    // Only the first parent is followed, so merged side branches are never visited; a root commit
    // sets next to null.
    RevCommit parentCommit = next.getParentCount() == 0 ? null : next.getParent(0);

    if (parentCommit != null) {
      try {
        next = repository.getCommit(CommitHash.fromNullableId(parentCommit));
      } catch(Exception ex) {
        if (!(ex instanceof GitException)) {
          throw sneakyThrow(ex);
        }
        return null;
      }
    } else {
      this.next = null;
    }

    // The tracker is checked only after next has moved to the parent. A tracked commit is recorded
    // in the builder, current is cleared, and null is returned, so hasNext reports false at that
    // point.
    CommitMeta metadata = repository.getRemoteTracker().findTree(CommitHash.fromNullableId(current));
    if (metadata != null) {

      history.loadMetadata(metadata);
      history.setFetchedCommit(current);
      current = null;
      return null;
    }

    return current;
  }

  @Override
  public Object next() {
    return consumeCommit();
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
