/*
 * Forwards every item change of a tree controller to ProjectRootManager.syncRoots, whether or not
 * the structure changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ProjectRootListener extends ChangeListenerAdapter {

  final ProjectRootManager owner;

  ProjectRootListener(ProjectRootManager owner) {
    this.owner = owner;
  }

  @Override
  public void onItemChanged(@NotNull TreeController controller, boolean structureChange) {
    owner.syncRoots(controller);
  }

}
