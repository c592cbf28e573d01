package norterex;

/**
 * Hands out consecutive int indices through static initialisation.
 */
public final class IndexSequence {

  /**
   * Returns how many indices have been handed out.
   *
   * @return number of indices handed out
   */
  public static int getCount() {
    return count;
  }

  /**
   * These run in textual order on count, which starts at its default 0. So FIRST to FOURTH are 0
   * to 3, and count ends at 4.
   */
  public static final int INDEX_FIRST = IndexSequence.count++;
  public static final int INDEX_SECOND = IndexSequence.count++;
  public static final int INDEX_THIRD = IndexSequence.count++;
  public static final int INDEX_FOURTH = IndexSequence.count++;
  private static int count;
}
