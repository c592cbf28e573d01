/*
 * First phase of Fetch More. In the background it finds the refs missing locally and whether the
 * repository is shallow, then returns a UI-side callback that either warns there is nothing to
 * fetch or opens the branch dialog. On confirmation the dialog runs a FetchDialogTask, which
 * reaches the command's task queue through this step. Lombok's @SneakyThrows lets checked
 * exceptions leave prepare without being declared.
 */
package norterex;

import java.io.IOException;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

class FetchMoreStep implements ChangeListenerSet {
  final GitRepoSnapshot remote;
  final RemoteRef source;
  final RemoteUrlEntry branch;
  final FetchMoreCommand command;

  FetchMoreStep(FetchMoreCommand command, GitRepoSnapshot remote, RemoteRef source, RemoteUrlEntry branch) {
    this.command = command;
    this.remote = remote;
    this.source = source;
    this.branch = branch;
  }

  @SneakyThrows
  public EdtResult prepare(
          @NotNull EnvironmentFactory factory,
          @NotNull ProgressMonitor progress,
          @NotNull CancelToken cancel,
          @NotNull DialogParent parent) {
    Set missingRefs;
    boolean unshallow;

    try (ClientEnvironment env = factory.createClientEnvironment(remote)) {
      missingRefs = command.findMissingRefs(remote, source, env, cancel);

      // The repository counts as shallow when its object reader lists at least one shallow commit.
      // That flag also decides whether the dialog offers the unshallow choice.
      unshallow = env.getGitRepo().getRepository().newObjectReader().getShallowCommits().size() >= 1;
    } catch (IOException e) {
      throw new NorteRexException(e);
    }

    GitRepoSnapshot finalRemote = remote;
    RemoteUrlEntry finalRemoteUrlEntry = branch;

    return dialogParent -> {
      // With no missing refs and no history to deepen there is no choice to offer, so only a
      // warning is shown.
      if (missingRefs.isEmpty() && ! unshallow) {
        Dialogs.showWarningAsync(RemoteTexts.fetchMoreName(),
                "There are no more remote branches to fetch.",
                "All branches which are present in the remote repository are already locally present as well.",
                false,
                dialogParent);
        return;
      }

      FetchRemoteBranchesDialog dialog = new FetchRemoteBranchesDialog(missingRefs, unshallow, command.environment, dialogParent);
      dialog.show(new FetchDialogTask(this, dialog, finalRemote, finalRemoteUrlEntry));
    };
  }

  @Override
  public EdtResult run(
          @NotNull Object target,
          @NotNull ProgressMonitor progress,
          @NotNull CancelToken cancel,
          @NotNull DialogParent parent) {
    return this.prepare((EnvironmentFactory)target, progress, cancel, parent);
  }
}
