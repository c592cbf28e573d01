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
   * Whether the action is shown also while the node has no repository; by default it is hidden
   * then.
   */
  protected boolean isShowingHidden() {
    return false;
  }

  @Override
  protected boolean computeApplicable(@NotNull N node) {
    return isShowingHidden() || node.getHead() != null;
  }
}
