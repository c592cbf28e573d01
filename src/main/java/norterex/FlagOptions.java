/*
 * Holds one flag, copied from the init parameters' default setting when the object is built; it
 * never changes afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FlagOptions {
  private final boolean enabled;

  @NotNull
  public static FlagOptions fromOptions(@NotNull InitParameters options) {
    return new FlagOptions(options.isDefault());
  }

  private FlagOptions(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
