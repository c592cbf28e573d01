/*
 * Resolves a ref to a StatusModel or null, or to WtIndexSettings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefResolver {
  @Nullable
  public StatusModel resolveRefOrNull();

  @NotNull
  public WtIndexSettings resolveRefTarget();
}
