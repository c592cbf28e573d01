/*
 * A wizard that combines license steps with setup pages for locating the Git and Mercurial
 * executables and finding local repositories. The constructor reads settings from Preferences and
 * creates a ListUpdateHandler that adds found repositories to jobs. openShell builds the pages
 * and, when no repositories are known yet, starts a background repository search. onStart launches
 * the executable search, whose results come back through createApplyAction or applySettings into
 * storeLocations. onFinish stops the repository search, registers what was found and applies the
 * result page on the task context.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.miratra.dvcs.transport.ssh.SshSettings;
import com.miratra.norterex.BlameStore;
import com.miratra.norterex.Preferences;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Version Control Locator Dialog
 */
public final class VcsLocatorDialog extends LicenseStep {

  /**
   * Repositories found so far. Searcher threads add to it and onFinish reads it, both under a
   * lock on this list.
   */
  final List jobs = new ArrayList();

  private final SearchPanel searchPanel;

  private final GitSettings2 gitSettings;
  private final HgExecutableSetting hgSettings;
  private final SshSettings sshSettings;
  private final InstallLayout processRunner;
  private final TaskContext taskContext;
  private final Preferences context25;
  @NotNull
  private final BlameStore repositoryManager;
  private final HostingProviders preferences;
  private final ClientContext repositories;

  private final RepositorySearcher dispatcher;

  private GitExecutablePage searchStep;
  private UserInformationPage resultStep;

  private LicenseAgreementPage locatorStep;

  public VcsLocatorDialog(
      @NotNull LicenseProvider context,
      @NotNull InstallLayout processRunner,
      @NotNull Preferences context25,
      @NotNull BlameStore repositoryManager,
      @NotNull HostingProviders preferences,
      @NotNull ClientContext repositories,
      @NotNull TaskContext taskContext,
      @NotNull AppContext appContext,
      @NotNull SubscriptionLicenseUpdater updater,
      @NotNull DialogParent parent
  ) {
    super(
        LicenseStatus.NOT_FOUND,
        context,
        context25.getListSettings(),
        appContext,
        updater,
        parent
    );

    this.context25 = context25;
    this.repositoryManager = repositoryManager;
    this.preferences = preferences;
    this.repositories = repositories;
    this.processRunner = processRunner;
    this.taskContext = taskContext;

    this.gitSettings = context25.getGitSettings();
    this.hgSettings = context25.getHgSettings();
    this.sshSettings = context25.getSshSettings();
    // The handler receives this dialog so that every repository it finds is added to jobs.
    this.dispatcher = new ListUpdateHandler(this, new RepositoryDetector());
    this.searchPanel = new SearchPanel(this, false, false, taskContext);

    setSettings(WizardDefaults.get());

    // The cancel button is relabelled with the exit text.
    getButtonBar().getCancelButton().setName(LicenseTexts.exitLabel());
  }

  @Override
  protected void openShell() {

    final int wrapWidth = 500 * DpiUtil.getDpiFactor(getShell());
    final File licenseFile = getContext().getLicenseFile();
    final String message = LicenseTexts.describeLicenseStatus(null);

    // The wrap width scales with the shell's DPI factor; for example, a factor of 2 gives 1000.
    locatorStep = new OutdatedVersionStep(message, processRunner, this, wrapWidth, LicenseTexts2.INSTANCE, getOwner(), licenseFile, context25.getListSettings(), repositoryManager);
    createRegisterPanel(licenseFile);

    searchStep = new GitExecutablePage(this, taskContext, searchPanel, getOwner());
    // searchStep and resultStep are assigned only here, so createApplyAction's action,
    // applySettings and storeLocations must run after openShell.
    resultStep = new UserInformationPage(this, gitSettings, hgSettings, taskContext);

    new CompletionPage(this);
    new MainWindowStylePage(this);

    final PrivacyPage installPage = new PrivacyPage(this, context25);

    // The background repository search starts only when no repositories are registered. Otherwise
    // jobs stays empty and onFinish registers nothing.
    if (repositories.isEmpty()) {
      taskContext.execute(new Runnable() {
        public void run() {
          dispatcher.search(installPage.getLabelUpdater());
        }
      });
    }
  }

  @Override
  protected void onStart() {
    startSearch(false);
  }

  @Override
  protected void populateShell(@NotNull Shell shell) {
    super.populateShell(shell);

    searchPanel.show();
  }

  @Override
  protected void onFinish() {
    // The searcher is asked to stop before the snapshot is taken. Any repository added after the
    // copy is not registered.
    dispatcher.cancel();

    final List toRegister;
    synchronized (jobs) {
      toRegister = new ArrayList(jobs);
    }
    // Registration works on the copy, so it runs outside the lock while searcher threads may still
    // touch jobs.
    FoundRepo.registerGrouped(repositories, toRegister);

    taskContext.execute(new Runnable() {
      public void run() {
        try {
          if (false) throw (NorteRexException) null;
          // The result page is applied on the task context with flags saying whether a Git or Hg
          // executable is set. A NorteRexException is shown later in an error dialog for the
          // owner.
          resultStep.apply(gitSettings.getGitExe() != null, hgSettings.getExe() != null);
        } catch (NorteRexException ex) {
          ErrorDialogs.showErrorLater(ex, true, getOwner());
        }
      }
    });
  }


  public void startSearch(boolean searchInRegistry) {
    // searchInRegistry is passed through to ExecutableFinder, and onStart passes false.
    searchPanel.run(
        "Looking for a Git or Hg installation",
        "Please wait a few moments while searching for a Git or Hg installation.",
        new ExecutableFinder(this, processRunner, taskContext, locatorStep, gitSettings, hgSettings, searchInRegistry, getOwner())
    );
  }

  public EdtResult createApplyAction(@Nullable final File gitExe, final boolean useOwnGit, @Nullable final File hgExe, @Nullable final MercurialConfig repoName, final boolean testable) {
    return new EdtResult() {
      public void runInEdt(DialogParent p) {
        // The search page is updated before the settings are stored, and then one of the two pages
        // is shown.
        searchStep.applyExecutables(gitExe, useOwnGit, hgExe);
        storeLocations(gitExe, useOwnGit, hgExe, repoName);

        // For example, testable false with a Git path shows resultStep. No Git path, or testable
        // true, shows searchStep, even when Hg was found.
        if (!testable && gitExe != null) {
          showPage(resultStep);
        } else {
          showPage(searchStep);
        }
      }
    };
  }

  public void applySettings(@Nullable File gitExe, boolean useOwnGit, @Nullable File hgExe, @Nullable MercurialConfig name) {
    // resultStep is added as a page with the found flag, whether or not any executable was
    // located.
    final boolean executablesFound = storeLocations(gitExe, useOwnGit, hgExe, name);
    addPage(resultStep, executablesFound);
  }

  public void setSshEnabled(boolean enable) {
    sshSettings.setUseOwnSshClient(enable);
  }

  public void setCommandLineEnabled(boolean enable) {
    context25.getProjectSettings().setPreferLogWindow(enable);
  }

  private boolean storeLocations(@Nullable File gitExe, boolean useOwnGit, @Nullable File hgExe, @Nullable MercurialConfig repoName) {
    // All three settings are written even when the values are null.
    gitSettings.setGitExe(gitExe);
    gitSettings.setUseSystemGitFlow(useOwnGit);
    hgSettings.setExe(hgExe);

    // For example, no Git but an Hg path gives true, and resultStep.resolve(false, true, repoName)
    // is called. With neither path it returns false and resolve is skipped.
    boolean executablesFound = (gitExe != null) || (hgExe != null);
    if (executablesFound) {
      resultStep.resolve(gitExe != null, hgExe != null, repoName);
    }
    return executablesFound;
  }
}
