/*
 * Gives graph code a commit's timestamp, its graph node and its parent list.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ItemLookup<T> {

  Long getTimestamp(T object);

  @NotNull
  GraphNode2 find(T object);

  List getParents(T object);
}
