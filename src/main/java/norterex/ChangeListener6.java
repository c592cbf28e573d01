/*
 * Callback receiving a changeset together with its merge result pair, scheduler and UI-thread
 * holder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChangeListener6 {
  void onChange(@NotNull Changeset changeset, @NotNull ResultPair mergeKind, @NotNull TaskScheduler changeSource, @NotNull EdtHolder task);
}
