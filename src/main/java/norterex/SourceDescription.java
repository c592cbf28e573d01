package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote given by its location alone, for commands such as ls-remote that take a
 * Describable2: its description is the location's URL.
 */
public final class SourceDescription implements Describable2 {
  @NotNull
  private final RemoteLocation location;

  public SourceDescription(@NotNull RemoteLocation location) {
    this.location = location;
  }

  @NotNull
  @Override
  public String getDescription() {
    return this.location.toString();
  }

  @Override
  public String toString() {
    return getDescription();
  }
}
