package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of every status collector.
 */
public abstract class StatusCollector {

  /**
   * Tells whether a file node, with its change if any, is shown, or why it is hidden.
   */
  @NotNull
  protected abstract Visibility classify(@NotNull Object node, @Nullable Object change);
}
