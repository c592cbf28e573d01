/*
 * Builds an About dialog from three stacked sections: a credits logo with text painted over the
 * image, an information grid, and a licensee section that subclasses fill in. The grid shows the
 * version, build date, settings path and Java runtime. Subclasses supply the logo, licence text,
 * text lines, application context and licensee section through the abstract methods, which are
 * called while the content is built or painted. The optional upgrade action is kept here and run
 * by UpgradeConfirmAction once the user confirms in the UpgradeAction dialog.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AboutPanel extends ControlDialog {

  /**
   * Package-visible so UpgradeConfirmAction can run it; may be null, and then createInfoSection
   * adds no upgrade button.
   */
  final Runnable upgradeAction;

  private final InstallLayout paths;
  private final License license;

  private final TaskContext settings;

  private final DateFormat dateFormat;

  
  protected abstract String getLicenseText(License license, DateFormat dateFormat);
  protected abstract Image getLogo();
  /**
   * Each element is cast to String when painted; paintLogo draws the lines bottom-aligned, one
   * line height apart.
   */
  protected abstract List getLines();

  protected abstract AppContext getLog();

  protected abstract void addLicenseSection(License license, DateFormat dateFormat, Composite composite);


  protected AboutPanel(@Nullable Runnable upgradeAction, @NotNull InstallLayout paths, @NotNull License license, @NotNull TaskContext settings, DateFormat dateFormat, @NotNull DialogParent dialogParent) {
    super(SWT.DIALOG_TRIM, dialogParent);
    this.upgradeAction = upgradeAction;

    this.paths = paths;
    this.license = license;
    this.settings = settings;
    this.dateFormat = dateFormat;
  }


  @Override
  @NotNull
  protected final Control createContent(@NotNull Composite parent) {
    SectionBuilder builder = SectionBuilder.create(parent);
    createLogo(builder.addSection("Credits"));
    createInfoSection(builder.addSection("Information"));
    addLicenseSection(license, dateFormat, builder.addSection("Licensee"));

    Control control = builder.build();
    if (control == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return control;
  }


  /**
   * Holds SWT system color constants: index 0 is the text color, and an index 1, if present, is an
   * outline color drawn at four diagonal offsets. The default single white entry gives plain text
   * with no outline.
   */
  protected int[] hasChildShells() {
    return new int[]{SWT.COLOR_WHITE};
  }


  /**
   * The label shows the logo image, and the paint listener draws the text over it on every
   * repaint.
   */
  private void createLogo(@NotNull Composite parent) {
    parent.setLayout(new FillLayout());

    final Image image = getLogo();

    final Label label = new Label(parent, SWT.NONE);
    label.setImage(image);
    label.addListener(SWT.Paint, event -> {
      // A font is created on each paint on Windows, and on platforms where hasSlashSeparator()
      // holds but isMac() does not; elsewhere the event queue's default font is used. The finally
      // block disposes only a font made here, because SWT fonts hold system resources and the
      // default font is not owned by this code.
      Font font = null;
      if (Platform2.isWindows()) {
        font = new Font(event.display, "Verdana", 8, 0);
      } else if (Platform2.hasSlashSeparator() && !Platform2.isMac()) {
        font = new Font(event.display, "Sans", 7, 0);
      }

      try {
        event.gc.setFont(font != null ? font : UiThread.getEventQueue().getDefaultFont());
        event.gc.setAntialias(SWT.ON);

        final int imageHeight = image.getBounds().height;

        final int[] syscolors = hasChildShells();
        // with a second color, the text gets an outline drawn at four offsets
        if (syscolors.length > 1) {
          final Color systemColor = event.display.getSystemColor(syscolors[1]);
          paintLogo(event.gc, systemColor, imageHeight, -1, 1);
          paintLogo(event.gc, systemColor, imageHeight, 1, 1);
          paintLogo(event.gc, systemColor, imageHeight, -1, -1);
          paintLogo(event.gc, systemColor, imageHeight, 1, -1);
        }

        // Drawn last so the main color lies on top of any outline passes.
        paintLogo(event.gc, event.display.getSystemColor(syscolors[0]), imageHeight, 0, 0);
      } finally {
        if (font != null) {
          font.dispose();
        }
      }
    });
  }


  /**
   * dy and dx shift every string by one pixel for the outline passes; the final pass uses 0 and 0.
   */
  private void paintLogo(GC gc, Color color, int imageHeight, int dy, int dx) {

    gc.setForeground(color);

    // The factor multiplies the fixed 9 and 306 pixel positions; with a factor of 2, text starts
    // at x = 18 + dx and the bottom limit is 612.
    final int scale = DpiUtil.getDpiFactor(getShell());
    final int lineHeight = gc.getFontMetrics().getHeight();

    final int left = 9 * scale + dx;
    final int firstBaseline = 9 * scale + dy;
    final int versionBottom = 306 * scale;

    // The licence text goes on the first line, and the update line one line height below it; the
    // update line appears only when a start date exists.
    if (license != null) {
      drawString(getLicenseText(license, dateFormat), left, firstBaseline, gc);
      final Date startDate = license.getStartDate();
      if (startDate != null) {
        drawString(license.hasFlag() ? "Life-long free updates" : ("Free Updates until " + dateFormat.format(startDate)), left, firstBaseline + lineHeight, gc);
      }
    }


    final List lines = getLines();
    // Lines are bottom-aligned with two line heights left free above versionBottom. With scale 1,
    // three lines and a line height of 12, the baseline starts at 306 - 60 = 246, and the lines
    // land at 246, 258 and 270.
    int baseline = versionBottom - (lines.size() + 2) * lineHeight + dy;
    for (final Object line1 : lines) {
      drawString((String) line1, left, baseline, gc);
      baseline += lineHeight;
    }
  }


  private void drawString(String s, int x, int y, GC gc) {
    // The true flag draws the text transparently, so the logo shows through behind it.
    gc.drawString(s, x, y, true);
  }


  private void createInfoSection(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createOutlinedComposite(parent);

    final AppContext log = getLog();


    // Stays null if the installation build info cannot be read; the failure is only logged, and
    // the version then shows no installed number.
    Integer installBuild = null;
    try {
      installBuild = Bootloader.readBuildInfoFromDir(Bootloader.getInstallationRoot()).getBuildNumber();
    } catch (IOException e) {
      LoggerFactory.getLogger("about.dlg").warn("Could not read installation build number", e);
    }
    StringBuilder builder = new StringBuilder();
    builder.append(AppLocations.getSecondaryPath());
    builder.append(" #");
    // Running build 120 with installation 118 gives "#120, installed: #118" after the secondary
    // path and marks an upgrade. Equal numbers show only "#120". A null running build shows "#dev"
    // and skips the comparison.
    Integer buildNumber = log.getBuildNumber();
    boolean upgrade = false;
    if (buildNumber != null) {
      builder.append(buildNumber.toString());
      if (installBuild != null) {
        if (installBuild.intValue() != buildNumber.intValue()) {
          upgrade = true;
          builder.append(", installed: #");
          builder.append(installBuild);
        }
      }
    } else
      builder.append("dev");

    ReadOnlyTextField version = ReadOnlyTextField.createReadOnlyTextWithStyleAndValue("Version", builder.toString(), panel);

    Button upgradeButton = null;
    if (upgradeAction != null) {
      ImageAction upgradeImageAction = new UpgradeAction(this, IconRegistry.getEditorChooserIcon(), "Upgrade Installation", log, buildNumber);
      // Enabled either by a build mismatch found above or by the UpdateCallbacks.upgradeAvailable
      // flag.
      upgradeImageAction.setEnabled(upgrade || UpdateCallbacks.upgradeAvailable);
      upgradeButton = upgradeImageAction.createButton(panel);
    }

    ReadOnlyTextField buildDate = ReadOnlyTextField.createReadOnlyTextWithStyleAndValue("Build Date", dateFormat.format(log.getBuildDate()), panel);

    final File settingsDir = paths.getSettingsDir().getAbsoluteFile();
    ReadOnlyTextField settingsPath = ReadOnlyTextField.createReadOnlyTextWithStyleAndValue("Settings Path", PathPrefixMap.toDisplayPath(settingsDir), panel);

    // The reveal button is added only when this revealer reports support; a failed reveal is
    // reported by RevealSettingsAction.
    final FileRevealer revealSettingsAction = new RevealSettingsAction(this, settings);

    Button revealButton = null;
    if (revealSettingsAction.isSupported()) {
      RevealAction revealImageAction = new RevealAction(this, IconRegistry.getEditorFileChooserIcon(), "Reveal", revealSettingsAction, settingsDir);
      revealButton = revealImageAction.createButton(panel);
    }

    GridLayoutHelper gridHelper = GridLayoutHelper.createGrid(panel);

    // Five columns: a scaled label column, padding, a growing value column, padding, and a scaled
    // column at index 4 for the buttons.
    gridHelper.addColumnScaled();
    gridHelper.addColumnPadding();
    gridHelper.addColumnGrow();
    gridHelper.addColumnPadding();
    gridHelper.addColumnScaled();

    if (upgradeButton != null) {
      gridHelper.addColumnFixed();
    } else {
      gridHelper.addRowGrow();
    }
    int currentRow = gridHelper.addRowFixed();
    // A field spans one column when a button sits beside it, and three columns otherwise.
    gridHelper.placeItemSpan(version, currentRow, 0, 1, upgradeButton != null ? 1 : 3);
    gridHelper.addColumnFixed();
    if (upgradeButton != null) {
      // Column index 4 is the scaled button column set up above.
      gridHelper.placeFull(upgradeButton, gridHelper.lastRowIndex() - 2, 4, 3, 1, false, false, false, false);
    }

    currentRow = gridHelper.addRowFixed();
    gridHelper.placeItemSpan(buildDate, currentRow, 0, 1, 3);
    gridHelper.addColumnFixed();

    currentRow = gridHelper.addRowGrow();
    gridHelper.placeItemSpan(settingsPath, currentRow, 0, 1, revealButton != null ? 1 : 3);
    gridHelper.addColumnFixed();
    if (revealButton != null) {
      gridHelper.placeFull(revealButton, gridHelper.lastRowIndex() - 2, 4, 3, 1, false, false, false, false);
    }

    // The Java row shows the java.runtime.version property followed by the java.home path,
    // converted for display through PathPrefixMap.withTilde().
    gridHelper.placeItemSpan(
        ReadOnlyTextField.createReadOnlyTextWithStyleAndValue(
          "Java Version",
          SystemProps.getSystemProperty("java.runtime.version")
	           + " (" + PathPrefixMap.withTilde().toLocalPath(SystemProps.getSystemProperty("java.home")) + ")",
	        panel),
        gridHelper.addRowFixed(), 0, 1, 3);
  }

}
