/*
 * Runs a multi-page open/clone dialog whose remote page reports back through listener callbacks,
 * each of which records an OpenTarget, remembers the URL, suggests a local directory and then
 * shows either the clone-options page or the local-directory page. openShell must run before any
 * callback arrives, because every callback dereferences the options and directory pages it
 * creates. Pages and callbacks write the chosen target, file and open options into this object's
 * fields, and the caller reads them back through the getters once the dialog is confirmed.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OpenRepositoryWizard extends WizardDialog implements OpenListener, ResultListener2 {

  private final File directory;
  private final ClientContext repoManager;
  private final ClientConfig vcsConfig;
  private final CloneSettings recentStore;
  private final HostingProviders eventBus;
  private final TaskContext settingsStore;
  private final CommandEnvironment vcsStatus;
  private final List vcsTypes;
  private final String fileName;
  private final RangeLookup history;
  private final Settings tasks;
  private final RepositoryDetector2 viewFactory;

  private CloneOptionsPage sourceLoader;
  private LocalDirectoryPage persister;

  /**
   * Dialog results, written by the callbacks below and by setters, then read after confirmation.
   */
  private OpenTarget target;
  private File resolvedFile;
  private boolean newWindow;
  private boolean reload;
  private int openFlags;
  private BranchName primaryListener;
  @Nullable
  private BranchName secondaryListener;
  private EnvironmentCallback resultCallback;

  public OpenRepositoryWizard(@Nullable String fileName, @Nullable File directory, @NotNull ClientContext repoManager,
                       @NotNull ClientConfig vcsConfig, @NotNull CommandEnvironment vcsStatus, @NotNull CloneSettings recentStore,
                       @NotNull HostingProviders eventBus, @NotNull List vcsTypes, @NotNull RepositoryDetector2 viewFactory,
                       @NotNull RangeLookup history, @NotNull Settings tasks, @NotNull TaskContext settingsStore, @NotNull DialogParent parent)
  {
    super(268437616, Icons.getClone(), parent);
    // An empty type list is rejected here, so callers must check for it before constructing the
    // wizard.
    Assert.check(vcsTypes.size() > 0);
    this.fileName = fileName;
    this.directory = directory;
    this.repoManager = repoManager;
    this.vcsConfig = vcsConfig;
    this.vcsStatus = vcsStatus;
    this.recentStore = recentStore;
    this.eventBus = eventBus;
    this.vcsTypes = vcsTypes;
    this.viewFactory = viewFactory;
    this.settingsStore = settingsStore;
    this.history = history;
    this.tasks = tasks;
    setTitle(CloneDialogStrings.getLabel());
  }

  @Override
  protected void openShell() {
    // The remote page keeps no field here; this wizard is handed to it as the dialog, the
    // OpenListener and the ResultListener2, so the page's results come back through the callbacks
    // below.
    new RemoteRepositoryPage(repoManager, fileName, directory, vcsTypes, this, recentStore, eventBus, vcsConfig, vcsStatus, this, this, viewFactory, history, settingsStore, getOwner());
    sourceLoader = new CloneOptionsPage(this, tasks, eventBus);
    persister = new LocalDirectoryPage(repoManager, recentStore, this, getOwner());
  }

  @Override
  public void onRunFinished(@NotNull final RemoteLocation location, @NotNull final RemoteRefs remoteRefs) {
    // The reveal action is obtained on the calling thread before switching to the UI thread, and
    // its result is applied inside the block through runInEdt.
    final EdtResult result = sourceLoader.getRevealAction(location, getOwner());
    UiThread.syncExecUnless(() -> {
      setTarget(OpenTarget.fromLocation(location));
      OpenRepositoryWizard.this.recentStore.addClonedUrl(location.toUriString(false));
      updateRecentFile(RepositoryUtils.repositoryName(location), null);
      sourceLoader.setRefs(remoteRefs.getRefNames(), remoteRefs.getSymbolicHead());
      result.runInEdt(getOwner());
      // Callbacks that deliver refs add the options page with true and show it; those without refs
      // pass false and go straight to the directory page.
      addPage(sourceLoader, true);
      showPage(sourceLoader);
    }, this);
  }

  @Override
  public void onRepositoryResolved(@NotNull final SvnRepositoryLayout layout) {
    UiThread.syncExecUnless(() -> {
      // The single layout location serves as both refs, which satisfies OpenTarget's requirement
      // that a ref target has both refs set.
      setTarget(OpenTarget.fromRefs(layout.getLocation(), layout.getLocation(), layout.getRefs(), null));
      recentStore.addClonedUrl(layout.getLocation().toString());
      // Only this path passes a layout, so the directory page gets a source; every other callback
      // passes null and clears it.
      updateRecentFile(RepositoryUtils.repositoryName(layout), layout);
      addPage(sourceLoader, false);
      // The options page is skipped on this path, so the open options are reset to their defaults
      // rather than keeping earlier choices.
      setOpenOptions(false, null, null, null, 0);
      showPage(persister);
    }, this);
  }

  @Override
  public void openFromLocation(final RemoteLocation location) {
    UiThread.syncExecUnless(() -> {
      // A null location leaves the target, recent list and pages unchanged.
      if (location == null) {
        return;
      }
      setTarget(OpenTarget.fromRemoteLocation(location));
      OpenRepositoryWizard.this.recentStore.addClonedUrl(location.toUriString(false));
      updateRecentFile(RepositoryUtils.repositoryName(location), null);
      addPage(sourceLoader, false);
      setOpenOptions(false, null, null, null, 0);
      showPage(persister);
    }, this);
  }

  @Override
  public void onRevisionsLoaded(@NotNull final File file, @NotNull final List branches) {
    UiThread.syncExecUnless(() -> {
      updateRecentFile(RepositoryUtils.repositoryName(file), null);
      // A local-file target is later opened as Git through a CloneOperation.
      setTarget(OpenTarget.fromLocalFile(file));
      sourceLoader.setRefs(branches, null);
      addPage(sourceLoader, true);
      showPage(sourceLoader);
    }, this);
  }

  @Override
  public void openFile(@NotNull final File file) {
    UiThread.syncExecUnless(() -> {
      updateRecentFile(RepositoryUtils.repositoryName(file), null);
      // Stored as a remote target, which the opener treats as non-Git and hands to a Mercurial
      // CloneTask.
      setTarget(OpenTarget.fromRemoteFile(file));
      addPage(sourceLoader, false);
      setOpenOptions(false, null, null, null, 0);
      showPage(persister);
    }, this);
  }

  public void setTarget(OpenTarget target) {
    this.target = target;
  }

  public File getResolvedFile() {
    return resolvedFile;
  }

  public void setResolvedFile(File resolvedFile) {
    this.resolvedFile = resolvedFile;
  }

  public OpenTarget getTarget() {
    return target;
  }

  public boolean isNewWindow() {
    return newWindow;
  }

  @Nullable
  public BranchName getPrimaryListener() {
    return primaryListener;
  }

  @Nullable
  public BranchName getSecondaryListener() {
    return secondaryListener;
  }

  /**
   * All five options are replaced together; callbacks that skip the options page call this with
   * false, nulls and 0, which RepositoryOpener asserts for remote targets.
   */
  public void setOpenOptions(boolean newWindow, @Nullable BranchName primaryListener, @Nullable BranchName secondaryListener, @Nullable EnvironmentCallback resultCallback, int openFlags) {
    this.newWindow = newWindow;
    this.primaryListener = primaryListener;
    this.secondaryListener = secondaryListener;
    this.resultCallback = resultCallback;
    this.openFlags = openFlags;
  }

  public boolean isReload() {
    return reload;
  }

  public void setReload(boolean reload) {
    this.reload = reload;
  }

  public int getOpenFlags() {
    return openFlags;
  }

  @Nullable
  public EnvironmentCallback getResultCallback() {
    return resultCallback;
  }

  /**
   * Suggests a directory beside the last used file, e.g. last file /work/a and name b give
   * /work/b; if the last file has no parent or is the home directory itself, the suggestion is b
   * under the home directory. With no last file or no name the directory stays untouched, but the
   * source is always set.
   */
  private void updateRecentFile(@Nullable String name, @Nullable SvnRepositoryLayout source) {
    File ancestor = recentStore.getLastFile();
    if (ancestor != null && name != null) {
      File parent = ancestor.getParentFile();
      File repo;
      if (parent == null || ancestor.equals(new File(SystemProps.userHome))) {
        repo = new File(SystemProps.userHome, name);
      } else {
        repo = new File(parent, name);
      }
      persister.setDirectory(repo);
    }
    persister.setSource(source);
  }
}
