/*
 * Holds an optional set of SVN properties. A null input always maps to the single shared EMPTY
 * instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MaybeValue {
  public static MaybeValue EMPTY = new MaybeValue();

  private final SvnProperties value;

  /**
   * With a null input no new object is created, so every absent value shares EMPTY.
   */
  public static MaybeValue of(@Nullable SvnProperties value) {
    if (value == null) {
      return EMPTY;
    }
    return new MaybeValue(value);
  }

  private MaybeValue() {
    value = null;
  }

  private MaybeValue(@NotNull SvnProperties value) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.value = value;
  }

  public SvnProperties getValue() {
    // Returns null only for EMPTY; every instance built from a value holds that non-null value.
    return value;
  }
}
