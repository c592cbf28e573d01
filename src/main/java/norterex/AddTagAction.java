/*
 * Concrete add-tag action. Before the shared preparation it records whether a user signing key is
 * configured, and its addTag step picks a remote to push to and opens the add-tag dialog. When the
 * dialog is confirmed, AddTagTask queues the tag operation using this action's repository, start
 * revision and task runner together with the dialog's choices. If no push remote can be chosen, an
 * explanation goes to the dialog instead, which keeps Add Tag & Push disabled and shows the
 * explanation as a tooltip.
 */
package norterex;

import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddTagAction extends AbstractAddTagAction {
  /**
   * The same repository handed to the base class, kept with its snapshot type so AddTagTask can
   * pass it to the operation.
   */
  final GitRepoSnapshot repository4;
  private final ViewActionContext context;
  final TaskQueue taskRunner;
  final Pathed startRevision2;
  private final WindowStateProvider helpContext;
  /**
   * Set in prepare and read by addTag when the dialog is built, so prepare must run first.
   */
  private boolean gpgSupported;

  public AddTagAction(@NotNull GitRepoSnapshot repository, @NotNull ViewActionContext context, @NotNull TaskQueue taskRunner, @Nullable Pathed startRevision, @NotNull WindowStateProvider helpContext) {
    super(repository, startRevision);
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (taskRunner == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else if (helpContext == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
    } else {
      this.repository4 = repository;
      this.context = context;
      this.taskRunner = taskRunner;
      this.startRevision2 = startRevision;
      this.helpContext = helpContext;
    }
  }

  @Override
  @SneakyThrows
  public EdtResult prepare(@NotNull EnvironmentFactory factory, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
    if (factory == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (monitor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
    } else {
      // Signing is offered only when the configuration has a user signing key; this must be set
      // before super.prepare builds the step that opens the dialog.
      this.gpgSupported = NorteRexConfig.open(this.repository4.getDirectory(), this.repository4.getFs()).getValue(ConfigKey.userSigningKey) != null;
      return super.prepare(factory, monitor, cancelToken, parent);
    }
  }

  @Override
  protected void addTag(@NotNull RefRepository refs, @NotNull TagStore tagStore, @NotNull List tags, @NotNull RemoteInfo remoteInfo, @Nullable TextSource2 commit) {
    if (refs == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (tagStore == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (tags == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else if (remoteInfo == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
    } else {
      // The thread check comes before the dialog is built in this method.
      UiThread.checkSwtThread();
      // findPushTarget writes to this only when it finds no remote, and its value becomes the
      // dialog's tooltip text.
      ValueHolder2 holder = new ValueHolder2();
      RemoteEntry2 remote = findPushTarget(remoteInfo, holder);
      AddTagDialog dialog = new AddTagDialog(commit, tagStore, tags, (String)holder.getValue(), this.gpgSupported, this.helpContext, this.context.getDialogParent());
      dialog.show(new AddTagTask(this, dialog, remote));
    }
  }

  @Nullable
  private static RemoteEntry2 findPushTarget(@NotNull RemoteInfo remoteInfo, ValueHolder2 holder) {
    if (remoteInfo == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      BranchName branch = remoteInfo.getCurrentBranch();
      RemoteEntryConfig config = branch != null ? remoteInfo.findBranchEntry(branch) : null;
      if (config != null) {
        return config.getMapping();
      } else {
        List entries = remoteInfo.getWorkTrees();
        if (entries.size() > 0) {
          return (RemoteEntry2)entries.get(0);
        } else {
          List remotes = remoteInfo.getRemotes();
          if (remotes.size() == 1) {
            return (RemoteEntry2)remotes.get(0);
          } else {
            holder.setValue("Can't push because the target remote is not uniquely determined. Checkout a local tracking branch to give " + AppLocations.getSecondaryPath() + " a hint to which remote to push to.");
            return null;
          }
        }
      }
    }
  }

  @Override
  public EdtResult run(@NotNull Object o, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
    if (o == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else if (monitor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
    } else {
      // Same forwarding as the base class; the object must be an EnvironmentFactory.
      return this.prepare((EnvironmentFactory)o, monitor, cancelToken, parent);
    }
  }
}
