/*
 * Supplies a chooser context, branches, an optional current head and a settings event bus.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PageSource {
  @NotNull
  ChooserContext getContext();

  @NotNull
  Enableable getBranches();

  @Nullable
  BugtrackerContext getCurrentHead();

  @NotNull
  EventBus getSettings();
}
