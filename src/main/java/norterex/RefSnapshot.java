/*
 * Holds the ref nodes and shelf items from one load, keeping the given lists without copying them.
 */
package norterex;

import java.util.List;

final class RefSnapshot {
  private final List refs;
  private final List shelves;

  public RefSnapshot(List refs, List shelves) {
    this.refs = refs;
    this.shelves = shelves;
  }

  public List getRefs() {
    return this.refs;
  }

  public List getShelves() {
    return this.shelves;
  }
}
