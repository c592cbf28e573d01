/*
 * Project tree node that also exposes its file status and its direct and subtree reach states.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ProjectNode extends RepoItem, ProjectInfoProvider, ManagedRepository {

  @Override
  @NotNull
  FileStatus6 getFileStatus();

  @Override
  ReachKind getIndirectState();

  @Override
  ReachKind getDirectState();

}
