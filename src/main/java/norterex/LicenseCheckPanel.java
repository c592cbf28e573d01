/*
 * Panel that lets the user choose a license file and have it verified in the background.
 * createEditorControl builds the file field and status label, and it must run before the busy,
 * status and reload methods, because they use those widgets. reloadLicenseFile and
 * checkLicenseBytes disable the controls, show a progress text and hand the work to the task
 * runner. Results come back as Runnables from LicenseFileChecker, the download callback or
 * parseLicense, and these run on the UI thread. The message tasks among them re-enable the
 * controls. Subclasses decide whether a license is required and how a parsed license is applied.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LicenseCheckPanel implements EditorChecker {
  final LicenseProvider licenseSettings;
  final DialogParent owner;

  final SubscriptionLicenseUpdater taskRunner;
  final LicenseManager licenseSerializer;
  final HttpProxySettings settingsRepo;

  private final UiAction checkTask;
  private final UiAction retryTask;
  private final UiAction updateTask;
  /**
   * Optional bytes given at construction. When they are present, a Retry button is offered and
   * recheckLicense sends them to the server again.
   */
  private final byte[] licenseBytes;

  FilePathField fileEditor;
  Label statusLabel;

  protected LicenseCheckPanel(@Nullable byte[] licenseBytes, SubscriptionLicenseUpdater taskRunner,
                              LicenseManager licenseSerializer, @NotNull HttpProxySettings settingsRepo,
                              LicenseRequestFactory requestFactory, LicenseProvider licenseSettings,
                              @NotNull DialogParent owner, boolean flag) {
    this.licenseBytes = licenseBytes;
    this.taskRunner = taskRunner;
    this.licenseSerializer = licenseSerializer;
    this.settingsRepo = settingsRepo;
    this.licenseSettings = licenseSettings;
    this.owner = owner;
    // The setup page key depends on whether license bytes were supplied and on flag. The resulting
    // request supplies the URL and query that the browser action opens.
    LicenseRequest request = requestFactory.createRequest(
        LicenseTexts.setupPageKey(licenseBytes != null, flag));
    checkTask = new OpenUrlAction(request.baseUrl, request.query, LicenseTexts.openBrowserLabel(), owner);
    // Left null when no bytes were given, so every use of retryTask checks for null.
    retryTask = licenseBytes != null ? new RetryAction(this, "Retry", licenseBytes) : null;
    updateTask = new ServerUpdateTask(this,
        DialogStrings.appendEllipsis(DialogStrings.getProxyDialogTitle()), taskRunner, owner);
  }

  protected abstract boolean isLicenseRequired();

  protected abstract void applyLicense(byte[] bytes, boolean quiet);

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    // Only the file field registered in createEditorControl is validated, and other editors pass.
    // A null file, or a path that is not a regular file (such as a missing path or a directory),
    // fails.
    if (editor == fileEditor.getField()) {
      File file = fileEditor.getFile();
      if (file == null || !file.isFile()) {
        throw new ValidationException2();
      }
    }
  }

  public String getTitle() {
    return LicenseTexts.licenseTitle();
  }

  @NotNull
  public Control createEditorControl(@Nullable File file, @NotNull CheckingEditorRegistry host,
                                     boolean withUpdate, @NotNull MnemonicAssigner assigner,
                                     @NotNull Composite composite) {
    Composite panel = WidgetFactory.createOutlinedComposite(composite);
    fileEditor = FilePathField.createTextField(LicenseTexts.licenseFileLabel(),
        FileChooser.open((FileFilter) null, (FileAction) null, (String) null),
        owner, panel);
    fileEditor.setFile(file);
    statusLabel = WidgetFactory.createLabel(panel);
    Layouts.cachePreferredSize(statusLabel);
    fileEditor.applyStyle(assigner);
    host.registerCheckingEditor(fileEditor.getField(), this);
    GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);
    // Five columns: scaled, padding, growing, padding and scaled. The field is placed at column 0
    // and its chooser composite at column 4.
    layout.addColumnScaled();
    layout.addColumnPadding();
    layout.addColumnGrow();
    layout.addColumnPadding();
    layout.addColumnScaled();
    layout.placeItem(fileEditor.getField(), layout.addRowFixed(), 0);
    layout.place(fileEditor.getComposite(), layout.lastRowIndex(), 4);
    layout.addColumnFixed();
    // The status label spans the first five columns of its own row.
    layout.placeSpan(statusLabel, layout.addRowFixed(), 0, 1, 5);
    if (withUpdate) {
      layout.addColumnFixed();
      Button button = ActionWidgets.createButton(updateTask, panel);
      assigner.addButton(button);
      layout.placeFull(button, layout.addRowFixed(), 0, 1, 5, false, false, false, true);
    }
    return panel;
  }

  /**
   * Adds the browser action, then the retry action only when license bytes exist, then the update
   * action, and registers each button for mnemonics.
   */
  public void addComponents(MnemonicAssigner assigner, ButtonBar buttons) {
    assigner.addButton(buttons.addButton(checkTask, ButtonRole.OTHER));
    if (retryTask != null) {
      assigner.addButton(buttons.addButton(retryTask, ButtonRole.OTHER));
    }

    assigner.addButton(buttons.addButton(updateTask, ButtonRole.OTHER));
  }

  public void recheckLicense() {
    if (licenseBytes != null) {
      checkLicenseBytes(licenseBytes);
    }
  }

  public void reloadLicenseFile() {
    // A file must be set, because the check fails on null. The field value is committed before
    // verification starts.
    File file = (File) Assertions.checkNotNull(fileEditor.getFile());
    fileEditor.commitValue();
    verifyLicenseFile(file);
  }

  protected void setBusy(boolean isBusy) {
    // The argument is used as the enabled state: showStatus(false, ...) disables the field and
    // actions while work runs, and showStatus(true, "") enables them again.
    fileEditor.setEnabled(isBusy);
    checkTask.setEnabledByUser(isBusy);
    if (retryTask != null) {
      retryTask.setEnabledByUser(isBusy);
    }

    updateTask.setEnabledByUser(isBusy);
  }

  protected void setStatus(String status) {
    statusLabel.setText(status);
  }

  void showStatus(boolean isBusy, String status) {
    setBusy(isBusy);
    setStatus(status);
  }

  private void verifyLicenseFile(File file) {
    // The controls are disabled before the checker is queued, so no second check can start from
    // them while this one runs.
    showStatus(false,
        DialogStrings.appendSpacedEllipsis("Verifying license file"));
    taskRunner.getTaskRunner().execute(new LicenseFileChecker(this, file));
  }

  Runnable parseLicense(byte[] data) {
    // Must run off the SWT thread. It returns a Runnable for the caller to post to the UI thread.
    UiThread.checkNoSwtThread();

    License license;
    try {
      license = (License) licenseSerializer.loadFromSources(
          new ByteArrayInputSource(data)).getFirst();
    } catch (IOException e) {
      throw new RegistrationException(e);
    } catch (ServiceException e) {
      return () -> {
        showStatus(true, "");
      };
    }

    return new LicenseDialogTask(this, license, data);
  }

  final void checkLicenseBytes(@NotNull byte[] bytes) {
    showStatus(false,
        DialogStrings.appendSpacedEllipsis("Checking " + taskRunner.getHost()
            + " for new license file"));
    taskRunner.getTaskRunner().execute(() -> {
      // On the runner's thread it waits half a second, then sends the bytes. The reply goes to a
      // LicenseDownloadCallback for this panel.
      ThreadUtils.sleepSeconds(0.5D);
      taskRunner.sendLicenseRequest(new LicenseDownloadCallback(this), bytes);
    });
  }
}
