/*
 * Named value that carries an optional description alongside the inherited non-null name; both are
 * set once in the constructor and never change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NamedWithDescription extends NamedBase {
  private final String description;

  public NamedWithDescription(@NotNull String name, @Nullable String description) {
    super(name);
    this.description = description;
  }

  @Nullable
  public String getDescription() {
    return description;
  }
}
