/*
 * Wizard page for privacy options. createControl lets the GravatarPage section builder lay out its
 * content and adds a "Repository search" row with a status label beneath it. It then loads the
 * section's values from the preferences' RefSettings and sets up mnemonics. Status text arrives
 * through the TextSink returned by getLabelUpdater. The text is stored in statusText and copied
 * into the label by updateStatusLabel, both under this page's monitor. finish stores the section's
 * values back into the RefSettings before the base finish runs.
 */
package norterex;

import com.miratra.norterex.Preferences;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PrivacyPage extends WizardPage {
  final Preferences repoContext;
  private final GravatarPage sectionBuilder;
  /**
   * Taken from the isTrial flag of BuildInfo5 at construction. In finish it decides whether
   * setSendStacktracesBeta(true) is called.
   */
  private final boolean privacyAccepted;
  private final DelayedLabelUpdater labelUpdater;
  Label statusLabel;
  @Nullable
  String statusText;

  public PrivacyPage(LicenseStep owner, Preferences repoContext) {
    super(MenuStrings.getPrivacyLabel(), owner);
    this.repoContext = repoContext;
    this.privacyAccepted = BuildInfo5.getInstance().isTrial();
    this.sectionBuilder = new GravatarPage();
    // The lambda reports true only once the label exists and has been disposed. Before
    // createControl, statusLabel is null and the lambda reports false.
    this.labelUpdater = new DelayedLabelUpdater(this, () -> {
      return this.statusLabel != null && this.statusLabel.isDisposed();
    });
  }

  @Override
  public String getDescription() {
    return "Please review the following privacy options. gravatar.com can be used to show images of committers that they have uploaded there.";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite composite) {
    if (composite == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      Composite panel = WidgetFactory.createOutlinedComposite(composite);
      GridLayoutHelper layout = this.sectionBuilder.createContent(panel);
      Label header = LabelFactory.createLabel("Repository search", panel);
      // Must be assigned before updateStatusLabel below, which dereferences it.
      this.statusLabel = WidgetFactory.createLabel(panel);
      Layouts.cachePreferredSize(this.statusLabel);
      GridLayoutHelper innerLayout = new GridLayoutHelper(panel);
      innerLayout.addRowFixed();
      innerLayout.place(header, 0, innerLayout.addColumnScaled());
      innerLayout.addColumnPadding();
      innerLayout.place(this.statusLabel, 0, innerLayout.addColumnGrow());
      this.updateStatusLabel();
      // The scaled row height is the default margin's minimum width times the DPI factor. For
      // example, a width of 5 at factor 2 gives 10.
      layout.addRowScaled(Margins.getDefault().getMinWidth() * DpiUtil.getDpiFactor(panel));
      int row = layout.addRowFixed();
      // Spans the status row across every column of the section's grid. lastColumnIndex() + 1 is
      // the column count, for example 3 when the last index is 2.
      layout.placeGridSpan(innerLayout, row, 0, 1, layout.lastColumnIndex() + 1);
      this.sectionBuilder.addReportSource(new PrivacyPageOptions(this));
      RefSettings sectionState = this.repoContext.getRefSettings();
      // Values are loaded after the report source has been added and before setup assigns
      // mnemonics.
      this.sectionBuilder.loadSettings(sectionState);
      MnemonicAssigner mnemonicRegistrar = MnemonicAssigner.createGroup();
      this.sectionBuilder.setup(mnemonicRegistrar);
      if (panel == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return panel;
      }
    }
  }

  @Override
  public void finish() {
    if (this.privacyAccepted) {
      this.repoContext.setSendStacktracesBeta(true);
    } else {
      this.sectionBuilder.saveSettings(this.repoContext.getRefSettings());
    }

    RefSettings sectionState = this.repoContext.getRefSettings();

    this.sectionBuilder.saveSettings(sectionState);

    // The base finish runs last, after the preferences already hold the page's values.
    super.finish();
  }

  public TextSink getLabelUpdater() {
    return this.labelUpdater;
  }

  private synchronized void updateStatusLabel() {
    // Runs under the page's monitor, the same lock DelayedLabelUpdater.setText takes, so it reads
    // a completely stored text.
    this.statusLabel.setText(TextUtils.nullToEmpty(this.statusText));
  }

  /**
   * Static entry point used by DelayedLabelUpdater, which cannot call the private method directly.
   */
  static void triggerStatusUpdate(PrivacyPage page) {
    page.updateStatusLabel();
  }
}
