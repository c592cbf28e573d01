/*
 * A mutable generic box whose value stays null until setValue; toString gives "null" in that
 * state.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class ValueHolder2<T> {
  private T value;

  public String toString() {
    return String.valueOf(value);
  }

  @Nullable
  public T getValue() {
    return value;
  }

  public void setValue(@Nullable T value) {
    this.value = value;
  }
}
