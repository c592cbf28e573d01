/*
 * Runs a configured external tool against a Git selection. Before each run, the applicability
 * check feeds the tool invocation the selected item, the first revision, the selected files, the
 * repository directory and an origin URL. findOriginUrl picks the remote and renders its location.
 * performOn only runs the prepared invocation, so it depends on a preceding isApplicableTo call.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryTask extends RepoTaskBase {

  @Nullable
  public static String findOriginUrl(@Nullable RepositoryRoot rev) {
    // Returns null when the argument is not a GitRepoSnapshot or when it has no remotes.
    if (rev instanceof GitRepoSnapshot) {
      List<RemoteRef> refs = ((GitRepoSnapshot)rev).getState().getRemotes();
      // Uses the remote named "origin" if present, otherwise the first remote.
      RemoteRef first = null;
      for (RemoteRef ref : refs) {
        // If several remotes are named origin, the last one wins.
        if (first == null || "origin".equals(ref.getName())) {
          first = ref;
        }
      }
      if (first != null) {
        RemoteLocation location = first.getOwner();
        // The owner location is preferred, and the remote's URL is used only when there is no
        // owner.
        if (location == null) {
          location = first.getUrl();
        }
        return location.toUriString(true);
      }
    }
    return null;
  }

  private final ToolInvocation invocation;

  public RepositoryTask(EditorSetting setting, ViewActionContext actionContext, RemoteCatalog remoteCatalog, StashViewModel request) {
    super(request);
    ToolPathConverter toolContext = new ToolPathConverter();
    invocation = ToolInvocation.create(setting, actionContext.getCommandHost(), remoteCatalog,
                                       toolContext, actionContext.getDialogParent());
    setName(invocation.resolveVariables(setting.getName()));
  }

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel selection) {
    SelectionState selectionData = selection.getStatus();
    FileSelection explorerItemSelection = selection.getSelection();
    RevisionSelection revsel = selection.getState();
    GitRepoSnapshot repository = selection.getHead();
    // Without a head snapshot both the directory and the origin URL passed below are null.
    File repoDir = repository != null ? repository.getDirectory() : null;
    invocation.initialize(selectionData.getItem(), revsel.first(), explorerItemSelection.getItems(),
                          null, null, repoDir, findOriginUrl(repository));
    return invocation.isValid();
  }

  @Override
  protected void performOn(@NotNull StashViewModel selection) {
    // Runs the invocation prepared in isApplicableTo.
    invocation.run();
  }

}
