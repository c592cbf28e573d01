/*
 * Abstract base that gives subclasses an immutable, non-null name fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class NamedBase {
  private final String name;

  protected NamedBase(@NotNull String name) {
    this.name = name;
  }

  @NotNull
  public String getName() {
    return name;
  }
}
