/*
 * Project action that hands the node's ref selection to a RebaseInteractiveHelper built from the
 * constructor's collaborators. The applicability check and the run both read that same selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RebaseInteractiveAction extends ProjectActionBase
  {
  private final RebaseInteractiveHelper helper;

  public RebaseInteractiveAction(@NotNull RepositoryNode root, @NotNull ViewActionContext repository, @NotNull BranchCallback settings, @NotNull RangeLookup uiContext, @NotNull PageSource listener)
    {
    super(root);
    helper=new RebaseInteractiveHelper(settings,repository,uiContext,listener);
    // The helper is assigned before register() is called.
    register();
    }

  protected boolean canExecute(@NotNull RepositoryNode root)
    {
    return helper.canRun(root.getRefSelection());
    }

  protected void execute(@NotNull RepositoryNode root)
    {
    helper.run(root.getRefSelection());
    }

  @Override
  protected boolean isApplicableTo(@NotNull Object element)
    {
    return canExecute((RepositoryNode)element);
    }

  @Override
  protected void performOn(@NotNull Object element)
    {
    execute((RepositoryNode)element);
    }
  }
