/*
 * UI action offering a push to Gerrit when the selected branch, or the repository's own branch, is
 * a branch with a resolvable Gerrit remote. execute schedules a GerritPushFilterJob, whose
 * applicability check calls canPush. canPush installs a task-queue runner that first resolves the
 * branch's upstream in a short-lived client environment. It then returns a callback that opens
 * GerritPushDialog, and confirming the dialog runs GerritPushTask.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GerritPushAction extends RepositoryAction {
  private final ViewProvider queue;

  public GerritPushAction(@NotNull ViewProvider queue, @NotNull ViewActionContext actionContext) {
    super(actionContext);
    this.queue = queue;
  }

  @Override
  public void setBinding(@NotNull UiAction action) {
    action.setActionId(ActionIds.pushToGerrit);
    action.setName(PushTexts.localizedPushToGerrit());
    action.setToolTip(PushTexts.pushToGerritDescription());
  }

  @Override
  public boolean canExecute(@NotNull RepoView repoView) {
    // canExecute and isVisible share the same test, so the action is enabled exactly when it is
    // visible.
    return this.findTarget(repoView.getHead(), repoView.getBranchSelection()) != null;
  }

  @Override
  public boolean isVisible(@NotNull RepoView repoView) {
    return this.findTarget(repoView.getHead(), repoView.getBranchSelection()) != null;
  }

  @Override
  public void execute(@NotNull RepoView repoView) {
    GitRepoSnapshot repository = Assertions.checkNotNull(repoView.getHead());
    // Relies on findTarget having returned non-null when canExecute ran.
    BranchName branch = Assertions.checkNotNull(this.findTarget(repository, repoView.getBranchSelection()));
    GerritPushFilterJob job = new GerritPushFilterJob(this, Collections.singleton(repository), this.context, this.queue, branch);
    job.schedule();
  }

  @Nullable
  private BranchName findTarget(@Nullable GitRepoSnapshot repository, @NotNull BranchSelectionState selection) {
    BranchName branch;
    if (repository == null) {
      return null;
    } else {
      RefItem node = selection.firstBranch();
      if (node != null) {
        branch = node.getBranch();
      } else {
        branch = repository.getLink();
      }

      if (branch != null && branch.isBranch()) {
        GerritRemoteResolver gerritResolver = repository.getNotes();
        return gerritResolver != null && gerritResolver.selectRemote(branch) != null ? branch : null;
      } else {
        return null;
      }
    }
  }

  /**
   * Returns false without queuing anything when no resolver or remote exists; otherwise it
   * installs the runner and returns true.
   */
  boolean canPush(@NotNull GitRepoSnapshot repository, @NotNull BranchName branch) {
    GerritRemoteResolver gerritResolver = repository.getNotes();
    if (gerritResolver == null) {
      return false;
    } else {
      RemoteEntry2 remote = gerritResolver.selectRemote(branch);
      if (remote == null) {
        return false;
      } else {
        // Resolve the upstream branch first, then open the dialog with it.
        this.context.getTaskQueue().setRunner((environments, progressMonitor, cancelToken, parent) -> {
          BranchName upstream;
          ClientEnvironment env = environments.createClientEnvironment(repository);
          Throwable primary = null;

          try {
            upstream = RemoteInfo.upstreamOf(branch, env);
          } catch (Throwable ex) {
            primary = ex;
            throw ex;
          } finally {
            if (env != null) {
              if (primary != null) {
                try {
                  env.close();
                } catch (Throwable suppressed) {
                  primary.addSuppressed(suppressed);
                }
              } else {
                env.close();
              }
            }

          }

          // The returned callback opens the dialog on the upstream branch when one was found,
          // otherwise on the local branch itself; the push task still gets the local branch.
          return ignored -> {
            GerritPushDialog dialog = new GerritPushDialog(upstream != null ? upstream : branch, this.context.getSettings(), parent);
            dialog.show(new GerritPushTask(this, dialog, branch, repository, remote, parent));
          };
        });

        return true;
      }
    }
  }
}
