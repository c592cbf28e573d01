/*
 * Node that can supply a NodeViewRef describing its project information.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ProjectInfoProvider extends ProjectNode2 {

  @NotNull
  NodeViewRef getProjectInfo();

}
