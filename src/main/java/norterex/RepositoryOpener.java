/*
 * Opens the clone dialog and, once the user confirms, turns the wizard's recorded choices into a
 * registered repository and a scheduled clone. openResolved offers only the VCS types found to be
 * available, builds the wizard and registers a handler that runs handleOpenResult on confirmation.
 * handleOpenResult finds or creates the repository under the context's write lock, resolves it to
 * a view, and then either schedules a CloneTask on a Mercurial view for remote targets or a
 * CloneOperation for the others. onResult instead adds a remote repository page to a dialog it is
 * given.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.UpdateManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository open entry point.
 */
public final class RepositoryOpener implements ResultListener {
  private final ProjectSink frame;
  private final TaskContext settings;
  private final UpdateManager app;
  private final CloneSettings recents;
  private final HostingProviders notifier;
  private final RangeLookup taskRunner;
  private final RepositoryDetector2 viewFactory;

  public RepositoryOpener(@NotNull ProjectSink frame, @NotNull TaskContext settings, @NotNull UpdateManager app,
                          @NotNull CloneSettings recents, @NotNull HostingProviders notifier,
                          @NotNull RangeLookup taskRunner, @NotNull RepositoryDetector2 viewFactory) {
    this.frame = frame;
    this.settings = settings;
    this.app = app;
    this.recents = recents;
    this.notifier = notifier;
    this.taskRunner = taskRunner;
    this.viewFactory = viewFactory;
  }

  /**
   * Opens the clone dialog with the given initial values.
   *
   * @param path    initial repository path
   * @param missing repository action the dialog is opened for
   * @param project initial directory
   * @param parent  parent window
   */
  @Override
  public void runImport(@Nullable String path, @NotNull MissingRepositoryAction missing, @Nullable File project, @NotNull DialogParent parent) {
    // The tracker comes from the missing-repository action so the repository is grouped with it.
    openResolved(path, missing, project, missing.getRepositoryTracker(), parent);
  }

  /**
   * Adds the remote repository page to the given dialog.
   *
   * @param hasGitHosting whether Git is offered
   * @param dialog        a dialog instance
   */
  @Override
  public void onResult(boolean hasGitHosting, @NotNull WizardDialog dialog) {
    DialogParent parent = dialog.getOwner();
    ClientConfig config = app.getMainPresenter().createGlobals(false, parent);
    CommandEnvironment env = app.getViewController().createEnvironment(parent);
    // Unlike collectVcsTypes, SVN is offered here even without Git.
    List<VcsType2> vcsTypes = new ArrayList<VcsType2>();
    if (hasGitHosting) {
      vcsTypes.add(VcsType2.GIT);
    }
    if (CloneFromSvnAction.svnAllowed) {
      vcsTypes.add(VcsType2.SVN);
    }
    // The dialog must implement ResultListener2 because it is cast to it; the open listener is the
    // default one rather than a wizard.
    new RemoteRepositoryPage(app.getRepositories(), null, null, vcsTypes, dialog, recents, notifier, config, env, OpenListener.DEFAULT, (ResultListener2) dialog, viewFactory, taskRunner, settings, parent);
  }

  /**
   * Opens a clone dialog.
   *
   * @param parent parent window
   */
  public void openRepository(@NotNull DialogParent parent) {
    // With no initial name, directory, action or tracker, every type check ignores the
    // Mercurial-view ordering.
    openResolved(null, null, null, null, parent);
  }

  private void openResolved(@Nullable String fileName, @Nullable final MissingRepositoryAction missing,
                            @Nullable File directory, @Nullable final RepositoryStateTracker tracker, @NotNull DialogParent parent) {
    ClientConfig vcsConfig = app.getMainPresenter().createGlobals(false, parent);
    final CommandEnvironment env = app.getViewController().createEnvironment(parent);
    List<VcsType2> vcsTypes = collectVcsTypes(missing, vcsConfig, env);

    // OpenRepositoryWizard asserts a non-empty type list, so an empty list must stop here with the error
    // instead of building the dialog.
    if (vcsTypes.isEmpty()) {
      app.showGitHgMissingError(CloneDialogStrings.getLabel(), parent);
      return;
    }
    final OpenRepositoryWizard operation = new OpenRepositoryWizard(fileName, directory, app.getRepositories(), vcsConfig, env, recents, notifier, vcsTypes, viewFactory, taskRunner, app.getMainPresenter().getUiServices().getStore(), settings, parent);

    // Results are only read after confirmation; a declined dialog never touches the repository
    // context.
    final ConfirmOrDeclineAction handler = new ConfirmOrDeclineAction() {
      @Override
      protected void onConfirmed() {
        handleOpenResult(missing, env, tracker, operation);
      }
    };

    operation.show(handler);
  }

  private void handleOpenResult(@Nullable MissingRepositoryAction missing, CommandEnvironment env,
                                @Nullable RepositoryStateTracker tracker, OpenRepositoryWizard operation) {
    OpenTarget target = operation.getTarget();
    File resolvedFile = operation.getResolvedFile();
    boolean newWindow = operation.isNewWindow();
    boolean reload = operation.isReload();
    int flags = operation.getOpenFlags();
    EnvironmentCallback callback = operation.getResultCallback();
    BranchName selection = operation.getPrimaryListener();
    BranchName outgoing = operation.getSecondaryListener();

    // A target without a remote location (local file or ref pair) is Git; a remote one is not.
    boolean isGit = target.getRemoteLocation() == null;
    ClientContext context = app.getRepositories();
    // Lookup, replacement and save happen under the write lock; the finally releases it even on
    // the early return below.
    context.writeLock();
    Repository repository;
    try {
      RepositoryGroup group = context.findGroupForFile(resolvedFile, tracker);
      repository = context.getOrCreateRepository(resolvedFile, isGit, group);
      // A repository already registered with the other VCS kind is kept and just shown if visible,
      // with nothing cloned; otherwise it is removed and recreated with the right kind.
      if (repository.isGit() != isGit) {
        if (repository.isVisible()) {
          frame.resolve(repository, null, false, false);
          return;
        }
        context.removeRepository(repository);
        repository = context.getOrCreateRepository(resolvedFile, isGit, group);
      }
      context.save();
    } finally {
      context.writeUnlock();
    }

    // Resolution runs after the lock is released.
    MissingRepositoryAction result = frame.resolve(repository, missing, false, false);
    if (result instanceof IndexedProject) {
        ProjectPanel panel = ((IndexedProject) result).getPanel();
        RemoteLocation target2 = target.getRemoteLocation();
        // Remote targets reach here only from paths that reset the open options, so these
        // assertions expect no new window and no branch names.
        if (target2 != null) {
          Assert.check(panel instanceof MercurialRepositoryView);
          Assert.check(!newWindow);
          Assert.check(selection == null);
          Assert.check(outgoing == null);
          MercurialRepositoryView mw = (MercurialRepositoryView) panel;
          mw.getTreeProvider().getSettings().schedule(new CloneTask(target2, resolvedFile, mw, env));
          return;
        }
        // Local and ref targets go through CloneOperation on the view's context.
        scheduleOpen(target, resolvedFile, newWindow, reload, flags, callback, selection, outgoing, ((RepositoryView) panel).createContext());
      } else if (result instanceof LogView4) {
        scheduleOpen(target, resolvedFile, newWindow, reload, flags, callback, selection, outgoing, ((LogView4) result).createTreeAdapter());
      } else {
        // Any other resolution result cannot be opened.
        throw new RegistrationException();
      }
  }

  private void scheduleOpen(OpenTarget target, File resolvedFile, boolean newWindow, boolean reload, int flags, @Nullable EnvironmentCallback callback, @Nullable BranchName selection, @Nullable BranchName outgoing, RepositoryContext2 context) {
    // Remote-only targets never get here, since they return earlier with a CloneTask.
    Assert.check(target.getLocalLocation() != null || target.getFromRef() != null);
    context.getRemoteSet().schedule(new CloneOperation(target, newWindow, reload, flags, selection, outgoing, callback, resolvedFile, context, app.getAppContext().getSettingsServices()));
  }

  /**
   * SVN is offered only alongside Git, and Mercurial is appended at the end unless the action
   * comes from a Mercurial view, where it goes first: with Git, SVN and Mercurial all available
   * that gives HG, GIT, SVN instead of GIT, SVN, HG. The list is empty when neither executable is
   * available, which openResolved reports as an error.
   */
  private List<VcsType2> collectVcsTypes(@Nullable MissingRepositoryAction missing, ClientConfig vcsConfig, CommandEnvironment env) {
    List<VcsType2> vcsTypes = new ArrayList<VcsType2>();
    if (vcsConfig.getGitExecutable().isAvailable()) {
      vcsTypes.add(VcsType2.GIT);
      if (CloneFromSvnAction.svnAllowed) {
        vcsTypes.add(VcsType2.SVN);
      }
    }
    if (env.getEnv().isAvailable()) {
      int index = vcsTypes.size();
      // Mercurial is offered first when opened from a Mercurial view
      boolean interactive = missing != null && missing instanceof IndexedProject && ((IndexedProject) missing).getPanel() instanceof MercurialRepositoryView;
      if (interactive) {
        index = 0;
      }
      vcsTypes.add(index, VcsType2.HG);
    }
    return vcsTypes;
  }
}
