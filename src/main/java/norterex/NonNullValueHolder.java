/*
 * A mutable box for one object, annotated non-null on construction, read and write; toString
 * prints the value through String.valueOf.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class NonNullValueHolder {
  private Object value;

  public NonNullValueHolder(@NotNull Object value) {
    this.value = value;
  }

  public String toString() {
    return String.valueOf(value);
  }

  @NotNull
  public Object getValue() {
    return value;
  }

  public void setValue(@NotNull Object value) {
    this.value = value;
  }
}
