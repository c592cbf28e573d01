/*
 * Sequence number that compare orders by value. ZERO is below every stamp RepositoryLocker issues,
 * because those start at 1.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class Stamp {

  public static final Stamp ZERO = new Stamp(0);

  public static int compare(@NotNull Stamp a, @NotNull Stamp b) {
    return Long.compare(a.value, b.value);
  }

  private final long value;

  Stamp(long value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }

}
