/*
 * Menu action that adds a remote. It is enabled only while the view has a head snapshot, and it
 * passes that snapshot to a RemoteAddHandler created once in the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AddRemoteMenuAction extends RepositoryAction {
  private final RemoteAddHandler remoteAction;

  public AddRemoteMenuAction(@NotNull ViewActionContext context, @NotNull HostingProviders hostingProviders,
                          @NotNull TaskContext taskContext, RangeLookup statusSink) {
    super(context);

    this.remoteAction = new RemoteAddHandler(context, hostingProviders, taskContext, statusSink);
  }

  @Override
  public boolean canExecute(@NotNull RepoView view) {
    GitRepoSnapshot head = view.getHead();
    return head != null;
  }

  @Override
  public void execute(@NotNull RepoView view) {
    // canExecute tests the same getHead for null, so this check only matters for callers that skip
    // canExecute.
    GitRepoSnapshot head = Assertions.checkNotNull(view.getHead());

    this.remoteAction.addRemote(head);
  }
}
