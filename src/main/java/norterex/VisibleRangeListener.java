/*
 * Receives the top row index and that index plus the whole rows that fit the canvas.
 */
package norterex;

public interface VisibleRangeListener {
  void notifyVisibleRangeChanged(int firstIndex, int lastIndex);
}
