/*
 * Pairs an optional key with its own copy of a list of items, so later changes to the caller's
 * list do not reach it. Two instances are equal when their classes match and both the key and the
 * list are equal. getItems returns a read-only view, and EMPTY has a null key and no items.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyedItems {

  public static final KeyedItems EMPTY = new KeyedItems(null, Collections.emptyList());

  private final List items;
  private final TextSource2 key;

  public KeyedItems(@Nullable TextSource2 key, @NotNull List items) {
    this.key = key;
    this.items = new ArrayList<>(items);
  }

  @Override
  public int hashCode() {
    // A null key adds 0, so a keyless instance hashes to its list's hash.
    int result = key != null ? key.hashCode() : 0;
    result ^= items.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || o.getClass() != getClass()) {
      return false;
    }

    KeyedItems other = (KeyedItems) o;
    return Objects.equals(key, other.key) && Objects.equals(items, other.items);
  }

  @Nullable
  public TextSource2 getKey() {
    return key;
  }

  @NotNull
  public List getItems() {
    return Collections.unmodifiableList(items);
  }
}
