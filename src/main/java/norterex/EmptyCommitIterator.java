/*
 * Raw iterator over nothing: hasNext is always false, next returns null instead of throwing, and
 * remove is unsupported.
 */
package norterex;

import java.util.Iterator;

import org.eclipse.jgit.revwalk.RevCommit;

final class EmptyCommitIterator implements Iterator {
  @Override
  public boolean hasNext() {
    return false;
  }

  public RevCommit nextCommit() {
    return null;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object next() {
    return nextCommit();
  }
}
