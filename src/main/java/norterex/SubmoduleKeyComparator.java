/*
 * Orders submodule config keys by their position in ExternalsModel.SUBMODULE_KEYS. Unknown keys
 * follow in alphabetical order, and null sorts first.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubmoduleKeyComparator implements Comparator {

  public int compareKeys(@Nullable String first, @Nullable String second) {

    if (first == null) {
      return second == null ? 0 : -1;
    }

    if (second == null) {
      return 1;
    }

    // Misnamed fields come after all defined fields
    int firstIndex = indexOfKey(first);
    int secondIndex = indexOfKey(second);

    if (firstIndex == -1 && secondIndex == -1) {
      return first.compareTo(second);
    }

    if (firstIndex == -1) {
      return 1;
    }

    if (secondIndex == -1) {
      return -1;
    }

    // Indexes are bounded by the array length, so the difference cannot overflow; for example,
    // "path" (0) against "url" (2) gives -2.
    return firstIndex - secondIndex;
  }

  private int indexOfKey(@NotNull String key) {
    for (int i = 0 ; i < ExternalsModel.SUBMODULE_KEYS.length ; i++) {
      if (ExternalsModel.SUBMODULE_KEYS[i].equals(key)) {
        return i;
      }
    }

    return -1;
  }

  @Override
  public int compare(@Nullable Object o, @Nullable Object o1) {
    return compareKeys((String) o, (String) o1);
  }
}
