package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable holder whose value may be null, starting as null.
 */
public final class ValueHolder2 {
  private Object value;

  public String toString() {
    return String.valueOf(value);
  }

  @Nullable
  public Object getValue() {
    return value;
  }

  public void setValue(@Nullable Object value) {
    this.value = value;
  }
}
