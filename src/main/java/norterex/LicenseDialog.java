/*
 * Hosts the blame view in its own frame, created only when the license file reports itself
 * licensed. createIfAvailable loads the license and builds a ServiceHub and the frame; the
 * constructor creates the LogMenuClient panel and a page model, while createContent later builds
 * the panel content and the DeepGitPage that onCreate, createButtonBar and onDisposed rely on. On
 * open, a one-time registration prompt and an HttpAuth task are scheduled.
 */
package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseDialog extends ContentFrame
{
  final BlameViewPanel client;
  private final PageModel pageModel;
  final Environment environment;
  private final ServiceHub services;
  /**
   * Set in createContent; onCreate, createButtonBar and onDisposed dereference it, so they depend
   * on createContent having run first.
   */
  private DeepGitPage page;

  /**
   * Returns null when the loaded license file is not licensed; BlameSupport then shows the
   * registration dialog.
   */
  @Nullable
  public static LicenseDialog createIfAvailable(@NotNull Environment environment)
  {
    if (environment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));

    LicenseFile2 licenseFile = loadLicense(environment);
    if (!licenseFile.isLicensed())
      return (LicenseDialog)null;

    ServiceHub hub = new ServiceHub(environment, licenseFile);
    return new LicenseDialog(environment, hub);
  }

  /**
   * Loads the license file from the install's default directory with the settings directory as
   * base. The supplier passed to create yields the environment's license when it is cancelled, has
   * maintenance or counts as a commercial demo, and null otherwise.
   */
  @NotNull
  public static LicenseFile2 loadLicense(@NotNull Environment environment) {
    if (environment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));

    InstallLayout installLayout = environment.getInstallLayout();
    LicenseFile2 licenseFile = LicenseFile2.create(installLayout.getDefaultDir(), "deepgit-license", () -> {
      License license = environment.getLicenseInfo().getLicense();
      if ((license.isCancelled()) || (license.hasMaintenance()))
        return license;
      if (TrialState.isCommercialDemo(environment.getLicenseManager(), license))
        return license;
      return (License)null;
    });
    licenseFile.setBaseDirectory(installLayout.getSettingsDir());
    licenseFile.loadLicense();
    if (licenseFile == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return licenseFile;
  }

  private LicenseDialog(@NotNull Environment environment, @NotNull ServiceHub services) {
    super(environment.getFrameContext().getFrameManager(), "deepgit");
    this.environment = environment; if (environment == null)
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    this.services = services; if (services == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));

    this.client = new LogMenuClient(this, services, null, getRepository());
    this.pageModel = new PageModel();

    ensureInitialized();
    // Rebuilds the log menu entry on each blame-position-changed event, and once right away for
    // the initial selection.
    this.client.getBlameModel().getEventBus().subscribe(changes -> refreshLogMenuItem(), new String[] { "blame-position-changed" });
    refreshLogMenuItem();
    environment.getLifecycle().reset();
  }

  @Override
  protected void onCreate(@NotNull Shell shell)
  {
    if (shell == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    this.page.registerFrame(this);
  }

  @Override
  @Nullable
  protected Control createButtonBar(@NotNull Shell shell)
  {
    if (shell == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    return this.page.createControl(shell);
  }

  @Override
  protected void onOpen()
  {
    super.onOpen();
    // Deferred to the UI thread: if setup still needs registration, asks once (suppressible under
    // a stored key) whether to register, then tells the panel whether the user confirmed, which
    // stays false when no prompt appeared.
    UiThread.asyncExecUnless(new Runnable() {
      public void run() {
        boolean confirmed = false;
        if (LicenseDialog.this.services.getSetup().getSetup().needsRegistration()) {
          confirmed = MessageDialog.showOnce(IconLabel.QUESTION, AppLocations.getPrimaryPath(), "Register DeepGit now!", RegisterLicenseDialog2.describe(), LicenseDialog.this.environment.getSuppressionStore(), "deepgit-register", LicenseDialog.this.client.getErrorHandler());
        }
        LicenseDialog.this.client.updateRegistrationReminder(confirmed);
      }
    }
    , this);
    this.services.getScheduler().schedule(this.services.getSubscription(), new HttpAuth(this.services.getCommandRunner(), this.client.getErrorHandler()), new HashMap());
  }

  /**
   * Detaches the page before disposing the panel and fonts, then lets the superclass finish; final
   * so subclasses cannot change this order.
   */
  @Override
  protected final void onDisposed()
  {
    this.page.detach();
    this.client.dispose();
    this.page.disposeFonts();
    super.onDisposed();
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite composite)
  {
    if (composite == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));

    // The page is built over the finished panel content and attached at once, so later callbacks
    // find it set.
    Composite content = this.client.createContent(composite, null, this.pageModel, this.environment.getKeyStrokeMapper());
    this.page = new DeepGitPage(this.pageModel, this.environment.getKeyStrokeMapper(), this, this.client, this.services, this.environment);
    this.page.attach();
    if (content == null) { throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); } return content;
  }

  /**
   * Loading runs inside a task on the environment's task context; textSource and scrollLine may be
   * null.
   */
  public void openFileAt(@NotNull final File file, @NotNull final UnixPath path, @Nullable final TextSource2 textSource, @Nullable final Integer scrollLine) {
    if (file == null) { throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" })); } if (path == null) { throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }this.environment.getTaskContext().execute(new Runnable()
    {
      public void run() {
        LicenseDialog.this.client.loadFile(file, path, textSource, scrollLine);
      }
    });
  }

  /**
   * Resolves the anchor's path against its key to get the blamed file, or null while no blame file
   * is set.
   */
  @Nullable
  public File getSelectedFile()
  {
    AnchoredValue anchor = this.client.getBlameModel().getBlameFile();
    if (anchor == null)
      return (File)null;

    ChainLink link = anchor.getAnchor();
    return link.getKey().resolve(link.getPath());
  }

  private void refreshLogMenuItem() {
    createLogMenuItem(this.client.getSelectedEntries());
  }

  /**
   * Returns null for zero or several entries, or when the value, its context or its sourced path
   * is null; e.g. two selected lines give null, so no log entry is added to the menu.
   */
  @Nullable
  private UiAction createLogMenuItem(@NotNull List<IndexedValue> list)
  {
    if (list == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));

    IndexedValue entry = list.size() == 1 ? (IndexedValue)list.get(0) : (IndexedValue)null;
    if (entry == null) {
      return null;
    }
    StateItem details = (StateItem) entry.getValue();
    FileLine line = details != null ? details.getContext() : null;
    SourcedPath sourcedPath = line != null ? line.getSourcedPath() : null;
    if (sourcedPath == null) {
      return null;
    }
    return new OpenLogAction(this, "Open NorteRex Log", sourcedPath);
  }

  /**
   * Package-level entry used by LogMenuClient to reach the private builder.
   */
  static UiAction logMenuItemFor(LicenseDialog dialog, List list) {
    return dialog.createLogMenuItem(list);
  }
}
