package norterex;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

/**
 * Texts put under ordered keys, of which the one under the smallest key is shown; putting null
 * under a key removes its text.
 */
final class PendingValueMap {
  private final Map<Comparable, String> values = new TreeMap<>();

  public void put(Comparable key, @Nullable String value) {
    if (value == null) {
      this.values.remove(key);
    } else {
      this.values.put(key, value);
    }
  }

  /**
   * The text under the smallest key, or null when there is none.
   */
  @Nullable
  public String getValue() {
    return this.values.isEmpty() ? null : this.values.values().iterator().next();
  }
}
