/*
 * Wizard page where the user accepts the license agreement and picks evaluation, a registered
 * license or non-commercial use. Which choices are usable follows from the wizard's license
 * status, any supplied license file, the agreement checkbox and the accepted flag, and
 * updateEnabledState recomputes them on every change. On Next the choice becomes license data for
 * the owning LicenseStep: an empty array for evaluation, null once the non-commercial dialog is
 * confirmed, or a move to the register page.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseAgreementPage extends WizardPage implements EditorChecker
{
  private final String description;
  private final String url;
  private final LicenseTextSource pageSet;
  private final DialogParent dialogContext;
  private final int width;
  private final LicenseStatus licenseStatus;
  private final File licenseFile;
  private final TrialState licenseStore;
  private final String notice;
  /**
   * firstOption leads to the register page, secondOption means evaluation and thirdOption
   * non-commercial use; firstDetail sits under secondOption, secondDetail under firstOption and
   * thirdDetail under thirdOption.
   */
  private RadioButtonField firstOption;
  private RadioButtonField secondOption;
  private RadioButtonField thirdOption;
  private Control firstDetail;
  private Control secondDetail;
  private Control thirdDetail;
  private CheckboxField agreementCheck;
  /**
   * Starts true, so only the agreement checkbox gates the options until setAccepted(false) is
   * called.
   */
  private boolean accepted = true;

  public LicenseAgreementPage(@NotNull String title, @NotNull String description, @NotNull LicenseStep step, @NotNull String url,
                              @NotNull DialogParent dialogContext, int width, @NotNull LicenseTextSource pageSet,
                              @Nullable File licenseFile, @NotNull TrialState licenseStore, @Nullable String notice)
  {
    super(title, step);
    this.description = description;
    this.url = url;
    this.dialogContext = dialogContext;
    this.width = width;
    this.pageSet = pageSet;
    this.licenseFile = licenseFile;
    this.licenseStore = licenseStore;
    // Read once and kept final, so the options this page offers never follow a later status
    // change.
    this.licenseStatus = ((LicenseStep) getWizard()).getStatus();
    this.notice = notice;
  }

  /**
   * Only the agreement checkbox can fail, and only while unticked; the option fields always pass,
   * and so does any call made before createControl creates the checkbox.
   */
  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2
  {
    if (agreementCheck != null && editor == agreementCheck && !agreementCheck.isChecked()) {
      throw new ValidationException2();
    }
  }

  @Override
  public String getDescription()
  {
    return description;
  }

  @NotNull
  @Override
  public Control createControl(@NotNull Composite parent)
  {
    Composite panel = WidgetFactory.createOutlinedComposite(parent);
    // Must run first: it creates agreementCheck, which the enable rules, the editor registration
    // and the mnemonic pass below all read.
    GridLayoutHelper agreementLayout = createAgreementPanel(panel);

    SelectionGroup choiceGroup = new SelectionGroup();

    secondOption = new RadioButtonField(pageSet.getEvaluationTitle(), choiceGroup, panel);
    firstDetail = TextControls.createWrappedLabel(pageSet.getTrialText(), UiThread.getEventQueue().getDefaultFont(), width, panel);

    firstOption = new RadioButtonField(pageSet.getRegisteredText(), choiceGroup, panel);
    secondDetail = TextControls.createWrappedLabel(pageSet.getLicensedText(), UiThread.getEventQueue().getDefaultFont(), width, panel);

    thirdOption = new RadioButtonField(pageSet.getNonCommercialText(), choiceGroup, panel);
    thirdDetail = TextControls.createWrappedLabel(pageSet.getNonCommercialConfirmation(), UiThread.getEventQueue().getDefaultFont(), width, panel);

    // With no license and no supplied file, evaluation starts selected; otherwise the registered
    // option does.
    if (licenseStatus == LicenseStatus.NOT_FOUND && licenseFile == null) {
      secondOption.onSelected();
    } else {
      firstOption.onSelected();
    }

    // Applied once before any listener exists, then again on every option change.
    updateEnabledState();
    EditorListener stateListener = field -> updateEnabledState();

    firstOption.addListener(stateListener);
    secondOption.addListener(stateListener);
    thirdOption.addListener(stateListener);
    registerEditors(getEditorRegistry());

    MnemonicAssigner assigner = MnemonicAssigner.create();
    firstOption.applyStyle(assigner);
    secondOption.applyStyle(assigner);
    thirdOption.applyStyle(assigner);
    agreementCheck.applyStyle(assigner);
    assigner.assign();

    GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);

    layout.addColumnSpacing();
    layout.addColumnGrow();
    // Each option spans both columns, its detail label goes in column 1 below it, and a gap row
    // follows each block.
    layout.placeGridSpan(agreementLayout, layout.addRowFixed(), 0, 1, 2);
    layout.addSectionGapRow();
    layout.placeRefSpan(secondOption, layout.addRowFixed(), 0, 1, 2);
    layout.addColumnFixed();
    layout.place(firstDetail, layout.addRowFixed(), 1);
    layout.addSectionGapRow();
    layout.placeRefSpan(firstOption, layout.addRowFixed(), 0, 1, 2);
    layout.addColumnFixed();
    layout.place(secondDetail, layout.addRowFixed(), 1);
    layout.addSectionGapRow();
    layout.placeRefSpan(thirdOption, layout.addRowFixed(), 0, 1, 2);
    layout.addColumnFixed();
    layout.place(thirdDetail, layout.addRowFixed(), 1);
    layout.addSectionGapRow();

    return panel;
  }

  @Override
  public void refresh()
  {
    super.refresh();
    ((LicenseStep) getWizard()).refreshPanel(true);
  }

  @Override
  public final void onNext()
  {
    // Non-commercial and evaluation add the register page as optional; only the registered choice
    // makes it required and shows it.
    if (thirdOption.isSelected()) {
      ((LicenseStep) getWizard()).refreshPanel(false);
      showNonCommercialDialog();
    } else if (!firstOption.isSelected()) {
      ((LicenseStep) getWizard()).refreshPanel(false);
      acceptEmptyLicense();
    } else {
      ((LicenseStep) getWizard()).refreshPanel(true);
      ((LicenseStep) getWizard()).showRegisterPage();
    }
  }

  /**
   * A repeated value is ignored; a change re-runs the enable rules with the new value.
   */
  public void setAccepted(boolean accepted)
  {
    if (this.accepted == accepted) {
      return;
    }

    this.accepted = accepted;
    updateEnabledState();
  }

  protected void showNonCommercialDialog()
  {
    // 10000 is the delay after opening at which the dialog ticks its own confirmation box, and
    // false gives it both OK and Cancel; confirming submits null.
    NonCommercialDialog dialog = new NonCommercialDialog(licenseStore, notice, 10000, false, dialogContext);
    dialog.show(new DialogResultHandler(this));
  }

  /**
   * An empty, non-null array marks evaluation: LicenseStep then keeps the register page optional
   * and records a trial on a successful finish.
   */
  protected void acceptEmptyLicense()
  {
    submitLicense(new byte[0]);
  }

  /**
   * The checkbox and the link share one row of a separate grid; the link opens url in the browser.
   */
  private GridLayoutHelper createAgreementPanel(Composite panel)
  {
    agreementCheck = new CheckboxField(LicenseTexts.agreementPrompt(), panel);
    agreementCheck.addListener(field -> updateEnabledState());

    GridLayoutHelper layout = new GridLayoutHelper(panel);
    layout.addRowFixed();
    layout.placeWithFlags(agreementCheck.getControl(), 0, layout.addColumnScaled(), false, true, false, true);

    // On Linux a padding column separates the checkbox from the link.
    if (Platform2.isLinux()) {
      layout.addColumnPadding();
    }

    Control link = WidgetFactory.createLink(LicenseTexts.agreementLink(), event -> BrowserLauncher.openUrl(url), panel);
    layout.placeWithFlags(link, 0, layout.addColumnScaled(), false, true, false, true);
    return layout;
  }

  /**
   * The LicenseStep stores the data, makes the register page required only for non-empty data and
   * continues through onStart.
   */
  void submitLicense(@Nullable byte[] licenseData)
  {
    ((LicenseStep) getWizard()).setLicenseData(licenseData);
  }

  private void registerEditors(CheckingEditorRegistry registry)
  {
    registry.registerCheckingEditor(firstOption, this);
    registry.registerCheckingEditor(secondOption, this);
    registry.registerCheckingEditor(thirdOption, this);
    registry.registerCheckingEditor(agreementCheck, this);
  }

  /**
   * Example: status OUTDATED, no license file, accepted and ticked passes enabled true to
   * selectExclusive for the evaluation and registered options while non-commercial is disabled;
   * with a file supplied, whatever the status, only the registered option can become usable.
   */
  private void updateEnabledState()
  {
    boolean enabled = accepted && agreementCheck.isChecked();
    if (licenseStatus == LicenseStatus.NOT_FOUND && licenseFile == null) {
      RadioButtonField.selectExclusive(enabled, secondOption, firstOption, thirdOption);
      firstDetail.setEnabled(enabled);
      secondDetail.setEnabled(enabled);
      thirdDetail.setEnabled(enabled);
    } else if (licenseStatus == LicenseStatus.OUTDATED && licenseFile == null) {
      RadioButtonField.selectExclusive(enabled, secondOption, firstOption);
      firstDetail.setEnabled(enabled);
      secondDetail.setEnabled(enabled);
      thirdOption.setEnabled(false);
      thirdDetail.setEnabled(false);
    } else {
      secondOption.setEnabled(false);
      firstDetail.setEnabled(false);
      thirdOption.setEnabled(false);
      thirdDetail.setEnabled(false);
      firstOption.setEnabled(enabled);
    }
  }
}
