/*
 * Single-method callback receiving a changeset, an optional nullable anchor, a scheduler and a
 * holder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SelectionCallback
{
  void onSelect( @NotNull Changeset workingTree, @Nullable TextSource2 anchor,
                 @NotNull TaskScheduler scheduler, @NotNull EdtHolder callback);
}
