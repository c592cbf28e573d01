/*
 * Reads and replaces the current StatusModel, with the previous one passed alongside.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CurrentRefHolder {
  @NotNull
  public StatusModel getCurrent();

  public void setCurrent(@Nullable StatusModel previous, @NotNull StatusModel current);
}
