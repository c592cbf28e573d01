package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Common base for actions that work on a RepositoryNode; N is the node type the action is built for.
 */
public abstract class ProjectActionBase<N extends RepositoryNode> extends ContextAction<N> {

  protected ProjectActionBase(@NotNull N node) {
    super(node);
  }

  /**
   * Whether the action also applies while the node has no repository; by default it does not, and
   * only nodes with a repository are passed on to isApplicableTo.
   */
  protected boolean isShowingHidden() {
    return false;
  }

  @Override
  protected boolean canEnable() {
    return (isShowingHidden() || getContext().getHead() != null) && super.canEnable();
  }
}
