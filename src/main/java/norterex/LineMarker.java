/*
 * Four fixed line markers with short string codes; the Undoable methods answer by identity, with
 * isAdded true only for ADDED, canUndo only for DELETED and canRedo only for SAME.
 */
package norterex;

public final class LineMarker implements Undoable {
  public static final LineMarker SAME = new LineMarker("l=");
  public static final LineMarker CHANGED = new LineMarker("l~");
  public static final LineMarker ADDED = new LineMarker("l+");
  public static final LineMarker DELETED = new LineMarker("l-");

  private final String marker;

  /**
   * Private, so these four are the only instances and == comparisons are enough.
   */
  private LineMarker(String marker) {
    this.marker = marker;
  }

  @Override
  public String toString() {
    return this.marker;
  }

  @Override
  public boolean isAdded() {
    return this == ADDED;
  }

  @Override
  public boolean canUndo() {
    return this == DELETED;
  }

  @Override
  public boolean canRedo() {
    return this == SAME;
  }

  public boolean isChanged() {
    return this == CHANGED;
  }
}
