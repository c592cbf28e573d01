package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Common base for actions that work on a RepositoryNode.
 */
public abstract class ProjectActionBase extends ItemFilter {

  protected ProjectActionBase(@NotNull RepositoryNode node) {
    super(node);
  }
}
