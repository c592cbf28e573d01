/*
 * Immutable path of child orders that ranks how a commit is reached. append copies the array with
 * one more entry, so an existing level is never changed.
 */
package norterex;

import java.util.Arrays;

class MergeLevel {
  public static MergeLevel empty() {
    return new MergeLevel(new int[0]);
  }

  public static MergeLevel append(MergeLevel parent, int index) {
    int[] arr = Arrays.copyOf(parent.levels, parent.levels.length + 1);
    arr[arr.length - 1] = index;
    return new MergeLevel(arr);
  }

  private MergeLevel(int[] arr) {
    levels = arr;
  }

  private final int[] levels;

  /**
   * True when l ranks above r: the first differing entry decides, and on an equal prefix the
   * shorter path wins. For example, [] beats [4], [5] beats [2,7], and [3] beats [3,1].
   */
  public static boolean isLexicographicallyGreater(MergeLevel l, MergeLevel r) {
    for (int i = 0; i < Math.min(l.levels.length, r.levels.length); i++) {
      int lc = l.levels[i];
      int rc = r.levels[i];
      if (lc > rc) {
        return true;
      }
      if (lc < rc) {
        return false;
      }
    }
    return l.levels.length < r.levels.length;
  }
}
