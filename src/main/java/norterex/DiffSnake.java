package norterex;

/**
 * A run of matching lines found by {@link DiffSearcher}: it leads from point (startX, startY) to
 * point (endX, endY), where a point counts the lines of each side already consumed, so the
 * matching lines are startX+1..endX on the left and startY+1..endY on the right (counted from 1).
 * An empty snake has its start equal to its end.
 */
public final class DiffSnake {
  private int startX;
  private int startY;
  private int endX;
  private int endY;

  void set(int startX, int startY, int endX, int endY) {
    Assert.check(endX - startX == endY - startY && endX >= startX);
    this.startX = startX;
    this.startY = startY;
    this.endX = endX;
    this.endY = endY;
  }

  public int getStartX() {
    return startX;
  }

  public int getStartY() {
    return startY;
  }

  public int getEndX() {
    return endX;
  }

  public int getEndY() {
    return endY;
  }

  @Override
  public String toString() {
    return "(" + startX + "," + startY + ")-(" + endX + "," + endY + ")";
  }
}
