/*
 * Callback that takes a non-null list of dragged objects and returns a non-null list in its place.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface DraggableFilter {
   @NotNull
   List filterDraggableObjects(@NotNull List objects);
}
