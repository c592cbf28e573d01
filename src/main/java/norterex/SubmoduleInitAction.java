package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handler of the submodule action.
 */
public final class SubmoduleInitAction extends RepositoryAction
{
  private final MenuItemNamer taskFactory;
  private final BranchCallback repoContext;
  /**
   * Passed to the wizard's task, the only flow that takes it.
   */
  private final SvnCloneManager callback;

  public SubmoduleInitAction(ViewActionContext context, @NotNull MenuItemNamer nextFactory, @NotNull BranchCallback rootLink, @NotNull SvnCloneManager callback)
  {
    super(context);
    if (nextFactory == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (rootLink == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (callback == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" })); this.taskFactory = nextFactory;
    this.repoContext = rootLink;
    this.callback = callback;
  }

  @Override
  public boolean canExecute(@NotNull RepoView item)
  {
    if (item == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    // A single selection decides on its own: if one exists, the repository status is not
    // consulted.
    ItemDetail detail = item.getSelection().getSingle();
    if (detail != null) {
      return isSupportedType(detail.getDetail());
    }

    RepoItem graph = item.getStatus().getItem();
    if (graph == null) return false;
    if (!graph.exists()) return false;

    // Without a selection the command is enabled only for an existing repository whose commit is
    // VALID.
    return graph.getCommit().getMode() == ValidityStatus.VALID;
  }


  @Override
  public void execute(@NotNull RepoView context)
  {
    if (context == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    RepoItem graph = context.getStatus().getItem();
    // The repository status is tried first here, the reverse of canExecute's order; with a valid
    // status, all submodules are initialized even if one is selected.
    if ((graph != null) && (graph.exists()) &&
      (graph.getCommit().getMode() == ValidityStatus.VALID)) {
      openModuleDialog(this.context, graph.getCommit(), this.repoContext, this.taskFactory);
    } else {
      // Otherwise canExecute guarantees a single selection in a supported state.
      ItemDetail detail = Assertions.checkNotNull(context.getSelection().getSingle());
      Assertions.check(isSupportedType(detail.getDetail()));
      dispatchSubmodule(this.context, detail.getPath(), this.repoContext, this.taskFactory, this.callback);
    }
  }


  @Override
  public boolean isVisible(@NotNull RepoView context)
  {
    if (context == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    ItemDetail detail = context.getSelection().getSingle();
    // Visibility ignores the repository status; a view without a single selection in a supported
    // state hides the command even when canExecute would enable it.
    return isSupportedType(detail != null ? detail.getDetail() : null);
  }

  private static boolean isSupportedType(@Nullable SubmoduleStatusType type)
  {
    // Null counts as unsupported, as do states such as INITIALIZED or MODIFIED.
    return (type == SubmoduleStatusType.MISSING) || (type == SubmoduleStatusType.URL_CHANGED) || (type == SubmoduleStatusType.INVALID) || (type == SubmoduleStatusType.UNINITIALIZED);
  }



  private static void dispatchSubmodule(ViewActionContext context, KeyedSource key,
                                        @NotNull BranchCallback repoContext, MenuItemNamer nextFactory, @NotNull SvnCloneManager callback)
  {
    if (repoContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (callback == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    GitRepoSnapshot graph = key.getSource();
    // Looks up the module definition by the submodule's repository path; null means no entry was
    // found.
    SubmoduleView module = graph.getIgnores().find(key.getRepoPath());
    DialogParent shell = context.getDialogParent();
    if (module == null) {
      Dialogs.showErrorAsync(SubmoduleLabels.getInitializeSubmoduleText(), "No module definition for " + key
        .getName() + " found.", "There is no submodule-entry present in the configuration files.",
        false, shell);
    }
    else {
      RemoteInfo remotes = graph.getState();
      RemoteRef origin = remotes != null ? remotes.getOriginRemote() : null;
      // The origin remote's URL, if present, becomes the base for a relative submodule URL in the
      // URL dialog.
      String defaultUrl = origin != null ? origin.getUrl().toUriString(false) : null;

      BaseOutputSource title = new BaseOutputSource(SubmoduleLabels.getInitializeSubmoduleText());
      // A WorktreeEntry definition goes through the wizard, which is told whether the repository
      // has work trees.
      if ((module instanceof WorktreeEntry)) {
        WorktreeEntry registered = (WorktreeEntry)module;
        SubmoduleWizard dlg = new SubmoduleWizard(key, remotes != null && !remotes.getWorkTrees().isEmpty(), registered
          .getTree(), repoContext
          .getClientConfig(false), repoContext.getTaskContext(), shell);
        dlg.show(new SubmoduleOperationTask(dlg, context, key, repoContext, nextFactory, callback, title));
      }
      else if (((module instanceof SubmoduleInfo)) && (((SubmoduleInfo)module).isActive()) && (((SubmoduleInfo)module).getConfigUrl() != null)) {
        SubmoduleInitializer.initialize(key, repoContext, context);
      }
      else {
        // Every other case asks for the URL, prefilled from the module's URL resolved against the
        // origin URL.
        SubmoduleUrlDialog dlg = new SubmoduleUrlDialog(module.getUrl(), defaultUrl, shell);
        dlg.show(new SubmoduleUrlTask(dlg, context, key, repoContext, nextFactory, title));
      }
    }
  }


  private static void openModuleDialog(ViewActionContext context, @NotNull GitRepoSnapshot moduleInfo, @NotNull BranchCallback repoContext, MenuItemNamer nextFactory)
  {
    if (repoContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    DialogParent shell = context.getDialogParent();
    // The auto-init option is offered only when the snapshot supports it.
    SubmoduleInitDialog dlg = new SubmoduleInitDialog(moduleInfo.supportsAutoInit(), shell);
    dlg.show(new SubmoduleDialogTask(dlg, context, moduleInfo, repoContext, nextFactory));
  }
}
