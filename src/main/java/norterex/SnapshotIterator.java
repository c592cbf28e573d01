package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates over a copy of a list taken when it is made, so later changes to the list do not
 * disturb the iteration.
 */
public class SnapshotIterator implements Iterator {
  private final Iterator snapshot;

  public SnapshotIterator(@NotNull List items) {
    this.snapshot = new ArrayList(items).iterator();
  }

  @Override
  public boolean hasNext() {
    return snapshot.hasNext();
  }

  @Override
  public Object next() {
    return snapshot.next();
  }
}
