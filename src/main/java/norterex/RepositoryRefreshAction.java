/*
 * Project action that is always applicable. It notifies the runner with a one-element set holding
 * ScanFilter.ALL and a null directory.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class RepositoryRefreshAction extends ProjectActionBase<RepositoryNode>
  {
  private final CommitSelectionTarget runner;

  RepositoryRefreshAction(@NotNull RepositoryNode root, @NotNull CommitSelectionTarget runner)
    {
    super(root);
    this.runner= runner;
    register();
    }

  protected boolean canExecute(@NotNull RepositoryNode root)
    {
    return true;
    }

  protected void execute(@NotNull RepositoryNode root)
    {
    // Unlike the merged-branch watcher, both flags are true and no root directory is passed.
    runner.notifySelection(true,Collections.singleton(ScanFilter.ALL),true,null);
    }

  @Override
  protected boolean isApplicableTo(@NotNull RepositoryNode element)
    {
    return canExecute(element);
    }

  @Override
  protected void performOn(@NotNull RepositoryNode element)
    {
    execute(element);
    }
  }
