/*
 * Modal question dialog that lists when use counts as non-commercial and asks the user to confirm
 * it with a checkbox. The affirmation button starts disabled; the checkbox's listener enables it
 * and, when a TrialState was given, mirrors the tick into it. Once opened, a timer ticks the
 * checkbox itself after autoCloseDelay unless the dialog is already disposed. With showAffirmation
 * the only button is Close; otherwise OK and Cancel are shown.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog in which the user confirms that the intended use is non-commercial.
 */
public final class NonCommercialDialog extends AbstractDialog
{
  /**
   * Backs the affirmation button, held disabled from construction until the confirmation checkbox
   * is ticked.
   */
  private final OptionAction buttonBar;
  private final TrialState licenseSink;
  private final String extraText;
  private final int autoCloseDelay;
  private final boolean showAffirmation;

  private CheckboxField confirmCheck;

  public NonCommercialDialog(@Nullable TrialState licenseSink, @Nullable String extraText, int autoCloseDelay,
                             boolean showAffirmation, @NotNull DialogParent dialogParent)
  {
    super(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, IconLabel.QUESTION, LicenseTexts.nonCommercialLabel(), LicenseTexts
      .nonCommercialQuestion(), null, dialogParent);
    this.licenseSink = licenseSink;
    this.extraText = extraText;
    this.autoCloseDelay = autoCloseDelay;
    this.showAffirmation = showAffirmation;
    this.buttonBar = new OptionAction(this, showAffirmation ? DialogStrings.getClose() : DialogStrings
      .getOk(), 2);
    this.buttonBar.setEnabledByUser(false);
  }

  @Override
  protected Button createButtons(@NotNull ButtonBar buttonPanel, @NotNull MnemonicAssigner assigner)
  {
    // Returns the affirmation button when it is the only one, otherwise the Cancel button.
    if (showAffirmation) {
      return createButton(buttonBar, ButtonRole.AFFIRMATION, buttonPanel, null);
    }
    createButton(buttonBar, ButtonRole.AFFIRMATION, buttonPanel, null);
    return createButton(DialogStrings.getCancel(), -1, ButtonRole.CANCEL, buttonPanel, null);
  }

  @Override
  protected Control createContent(@NotNull Composite parent, int style, @NotNull MnemonicAssigner assigner)
  {
    // The wrap width scales with the display: a dpi factor of 2 gives 1200.
    final int dpiFactor = DpiUtil.getDpiFactor(parent);
    final int wrapWidth = 600 * dpiFactor;

    Composite panel = WidgetFactory.createOutlinedComposite(parent);
    GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);
    layout.addColumnGrow();

    // The message, the markup text and the checkbox all go in column 0, one row each, with a gap
    // row before the checkbox.
    Control message = createTextBlock(getMessage(), panel);
    layout.place(message, layout.addRowFixed(), 0);

    layout.addColumnFixed();

    StringBuilder content = new StringBuilder();

    String title = AppLocations.getSecondaryPath();
    // The conditions, the commercial counter-examples and the licensing note are built as one
    // markup string, with the product name from AppLocations inserted into each variant.
    content.append(ReadOnlyGuard.checkNotNull("A use (or purpose) is considered non-commercial only if " + title + " is used solely:\n\n# for active work on *open source* projects,\n# for *learning* or *teaching* on a public academic institution,\n# in your spare time to manage projects without financial compensation (*hobby usage*),\n# by public *charitable institutions* primarily targeting philanthropy, health research, education or social well-being.\n", "仅当" + title + "被用于以下情况时，才被视为非商业用途。\n# 从事*开源*项目的工作，\n# 在公共学术机构*学习*或*教学*，\n# 在您的业余时间管理项目没有经济补偿（*业余爱好使用*），\n# *公共慈善机构*主要针对慈善事业，健康研究，教育或社会福祉。\n"));

    content.append("\n");
    content.append("*" + ReadOnlyGuard.checkNotNull("When does non-commercial use NOT apply?", "什么时候非商业用途不适用？") + "*\n");

    content.append(ReadOnlyGuard.checkNotNull("Running " + title + " for 'non-commercial use only' is NOT PERMITTED, if your use is in some sense commercial. Examples of COMMERCIAL uses are:\n\n# you are using " + title + " to work on your _company's projects_ (no matter whether you are working on open-source projects as well),\n# you are a student and you are using " + title + " for your work as a _freelancer_,\n# you are a teacher but use " + title + " for _non-teaching_ purposes,\n# you are using " + title + " in your spare time to manage the website source code of your local football club and you are _getting paid_ for that.\n", "如果您的使用在某种意义上是商业用途，则不允许" + title + "以“仅限非商业用途”运行. 商业用途的例子是：# 您正在使用" + title + "处理公司的项目（无论您是否正在开发开源项目），\n# 您是一名学生，并且您正在使用" + title + "作为自由职业者。\n# 您是老师，但使用" + title + "进行非教学目的。\n# 您在业余时间使用" + title + "来管理当地足球俱乐部的网站源代码，您将获得报酬。\n"));

    content.append("\n");
    content.append(ReadOnlyGuard.checkNotNull("In such cases you will *need a commercial license*.\n", "在这种情况下，您需要商业许可证\n"));
    content.append("\n");

    // Optional caller text follows the fixed conditions, before the contact note.
    if (extraText != null) {
      content.append(extraText);
      content.append("\n");
    }

    // The contact paragraph is fixed English and appears only when ReadOnlyGuard.isEnabled()
    // returns false.
    if (!ReadOnlyGuard.isEnabled()) {
      // NO NLS
      content.append("*Not sure?*\n");

      // NO NLS
      content.append("Contact ");
      content.append(AppLocations.getQuaternaryPath());
      content.append(" and explain your intended use in detail, then we may confirm whether a non-commercial use applies.");
    }

    Control contentLabel = TextControls.createMarkupControl(content.toString(), UiThread.getEventQueue().getSystemFont(), wrapWidth, panel, new UrlMenuProvider());
    layout.place(contentLabel, layout.addRowFixed(), 0);

    layout.addSectionGapRow();

    String confirmText = ReadOnlyGuard.checkNotNull("I confirm solely non-commercial use according to above conditions", "我基于上述条件确认非商业用途");
    confirmCheck = new CheckboxField(confirmText, panel);
    // Starts unticked, matching the disabled affirmation button.
    confirmCheck.setChecked(false);
    // Each change re-derives the button state from the tick, so unticking disables it again and
    // sets a given TrialState back to inactive.
    confirmCheck.addListener(field -> {
      boolean selected = confirmCheck.isChecked();
      buttonBar.setEnabledByUser(selected);
      if (licenseSink != null) {
        licenseSink.setActivated(selected);
      }
    });
    layout.placeEntry(confirmCheck, layout.addRowFixed(), 0);

    // Takes its mnemonic from its own group, apart from the assigner passed in.
    confirmCheck.applyStyle(MnemonicAssigner.createGroup());
    return panel;
  }

  @Override
  protected void onOpened()
  {
    super.onOpened();

    UiThread.timerExec(autoCloseDelay, () -> {
      // This check keeps a timer that fires after the dialog has closed from touching its disposed
      // checkbox.
      if (isDisposed()) {
        return;
      }

      confirmCheck.setChecked(true);
    });
  }

  @Override
  protected void onCancel()
  {
    // intentionally blank
  }

  /**
   * A plain label in the default font, unlike the system-font markup control used for the body.
   */
  private static Control createTextBlock(String text, Composite parent)
  {
    return TextControls.createLabel(text, UiThread.getEventQueue().getDefaultFont(), parent);
  }
}
