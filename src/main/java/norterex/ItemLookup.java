package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves commit objects to their timestamp, graph node and parents.
 */
public interface ItemLookup {

  Long getTimestamp(Object object);

  @NotNull
  GraphNode2 find(Object object);

  List getParents(Object object);
}
