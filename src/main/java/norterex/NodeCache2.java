/*
 * Looks up history nodes by object id in a backing NodeCache3, wrapping the id first; find may
 * return null, while require throws NorteRexException when the node is absent.
 */
package norterex;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeCache2 {


  private final NodeCache3 store;

  NodeCache2(NodeCache3 store) {

    this.store = store;
  }


  @Nullable
  public HistoryNode find(@NotNull AnyObjectId id) {

    return store.getNode(ObjectIds.wrapAnyId(id));
  }


  /**
   * SneakyThrows lets the NorteRexException leave without a throws clause.
   */
  @SneakyThrows
  @NotNull
  public HistoryNode require(@NotNull AnyObjectId id) {

    final HistoryNode node = find(id);


    // The message carries the id's name, so the missing node can be identified.
    if (node == null)
      throw new NorteRexException("Node '" + id.name() + "' not found in node-cache");


    return node;
  }

}
