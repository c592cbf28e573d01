/*
 * Base for repository tasks that keep the view action context next to the stash selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractRepoTask extends RepoTaskBase {

  protected final ViewActionContext context;

  protected AbstractRepoTask(@NotNull StashViewModel selection, @NotNull ViewActionContext context) {
    super(selection);
    this.context = context;
  }

}
