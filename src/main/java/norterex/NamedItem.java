/*
 * Wraps a non-null string as a Describable2 whose description, text form, equality and hash all
 * come from that string. sameName matches any two Describable2 values by description alone, even
 * across classes, whereas equals also requires identical runtime classes.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class NamedItem implements Describable2 {
  public static boolean sameName(Describable2 item, Describable2 other) {
    if (item == other) {
      return true;
    }
    // Two nulls already returned true above, so exactly one null gives false.
    if (item == null || other == null) {
      return false;
    }
    return Objects.equals(item.getDescription(), other.getDescription());
  }


  private final String name;

  public NamedItem(@NotNull String name) {
    if (name == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.name = name;
  }

  @Override
  @NotNull
  public String getDescription() {
    String name = this.name;
    if (name == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return name;
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    // Exact class match means a subclass instance never equals a plain NamedItem here.
    if (other == null || other.getClass() != getClass()) {
      return false;
    }
    return ((NamedItem) other).name.equals(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
