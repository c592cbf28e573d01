/*
 * Starts a rebase job for the node's first selected branch against the node's current head. The
 * three base-class hooks each cast the element to RepositoryNode and pass it to canExecute,
 * isEligible or execute. canExecute and isEligible both need a non-null head. canExecute adds a
 * rebase-candidate test on the branch selection, and isEligible adds a rebase-needed test of that
 * selection against the head.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitApplyAction extends ProjectActionBase
  {
  private final RangeLookup uiContext;
  private final PageSource listener;
  private final BranchCallback settings;
  private final ViewActionContext repository;

  public CommitApplyAction(@NotNull RepositoryNode root, @NotNull RangeLookup uiContext, @NotNull PageSource listener, @NotNull BranchCallback settings, @NotNull ViewActionContext repository)
    {
    super(root);
    this.uiContext= uiContext;
    this.listener= listener;
    this.settings= settings;
    this.repository= repository;
    // Registration comes last, once all four collaborators are assigned.
    register();
    }

  protected boolean canExecute(@NotNull RepositoryNode root)
    {
    return root.getHead() != null && RebaseActions.isRebaseCandidate(root.getBranchSelection());
    }

  protected boolean isEligible(@NotNull RepositoryNode root)
    {
    GitRepoSnapshot branch= root.getHead();
    return branch != null && RebaseActions.isRebaseNeeded(root.getBranchSelection(),branch);
    }

  protected void execute(@NotNull RepositoryNode root)
    {
    // execute does not test the head itself, so checkNotNull guards it here; null is passed as the
    // final argument.
    RebaseActions.rebaseJob(root.getBranchSelection().requireFirstBranch(),Assertions.checkNotNull(root.getHead()),uiContext,listener,settings,repository,null);
    }

  @Override
  protected boolean computeApplicable(@NotNull Object element)
    {
    return canExecute((RepositoryNode)element);
    }

  @Override
  protected boolean isApplicableTo(@NotNull Object element)
    {
    return isEligible((RepositoryNode)element);
    }

  @Override
  protected void performOn(@NotNull Object element)
    {
    execute((RepositoryNode)element);
    }
  }
