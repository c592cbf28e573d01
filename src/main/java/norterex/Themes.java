/*
 * Creates the ColorRegistry for a Display. It first lets three other classes register their
 * settings into it, then stores fixed colors for status, graph and highlighting keys, one blended
 * border color, and platform-dependent selection colors. The ColorSpec constants carry the same
 * names as the status keys stored here. applyWarningStyle registers the warning key again on a
 * single control with another system color.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Color repository and styles.
 */
public final class Themes
{
  public static final ColorSpec info = new ColorSpec("info");
  public static final ColorSpec warning = new ColorSpec("warning");
  public static final ColorSpec error = new ColorSpec("error");
  public static final ColorSpec ahead = new ColorSpec("ahead");
  public static final ColorSpec behind = new ColorSpec("behind");
  public static final ColorSpec approved = new ColorSpec("approved");
  public static final ColorSpec rejected = new ColorSpec("rejected");
  public static final ColorSpec favorite = new ColorSpec("favorite");
  public static final ColorSpec autosquashable = new ColorSpec("autosquashable");

  public static ColorRegistry createStyles(@NotNull final Display display)
  {
    if (display == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // This runs before the registry is created. It receives the info ColorSpec itself, not a color
    // value.
    FilterableListPanel.setSeparatorStyle(info);

    ColorRegistry styles = new ColorRegistry(display);
    AcceleratorTable.registerDefaults(styles);
    GraphPanel.registerSettings(styles);
    BlameColors.registerColors(styles);

    styles.putColor("graph.author.changed", RgbColor.mix(RgbColor.BLACK, RgbColor.NAVY, 0.5));

    // Most status keys take system colors looked up through the display. ahead and behind use
    // fixed RgbColor constants instead.
    styles.putSystemColor("info", SWT.COLOR_DARK_GRAY);
    styles.putSystemColor("warning", SWT.COLOR_DARK_YELLOW);
    styles.putSystemColor("error", SWT.COLOR_RED);
    styles.putColor("ahead", RgbColor.ORANGE);
    styles.putColor("behind", RgbColor.GREEN);
    styles.putSystemColor("approved", SWT.COLOR_DARK_GREEN);
    styles.putSystemColor("rejected", SWT.COLOR_DARK_RED);
    styles.putSystemColor("favorite", SWT.COLOR_DARK_GREEN);
    styles.putSystemColor("autosquashable", SWT.COLOR_DARK_YELLOW);

    // Mixes widget background and foreground with factor 0.15. The single result is stored under
    // three border keys, so those borders always match.
    RgbColor border = RgbColor.blend(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND), 0.15);
    styles.putColor("border", border);
    styles.putColor("instructions.border", border);
    styles.putColor("wizard.border", border);

    // All three branches store the same two selection background keys and differ only in
    // foreground keys. Windows sets none, Mac sets only the true variant, and other systems set
    // both, each to SWT.COLOR_LIST_FOREGROUND.
    if (Platform2.isWindows()) {
      styles.putColor(DpiUtil.selectionBackgroundKey(true), DpiUtil.blendSelection(display, true));
      styles.putColor(DpiUtil.selectionBackgroundKey(false), DpiUtil.blendSelection(display, false));
    } else {
      if (Platform2.isMac()) {
        styles.putColor(DpiUtil.selectionBackgroundKey(true), DpiUtil.blendSelection(display, true));
        styles.putColor(DpiUtil.selectionBackgroundKey(false), DpiUtil.blendSelection(display, false));
        styles.putSystemColor(DpiUtil.selectionForegroundKey(true), SWT.COLOR_LIST_FOREGROUND);
      } else { // Unix
        styles.putColor(DpiUtil.selectionBackgroundKey(true), DpiUtil.blendSelection(display, true));
        styles.putColor(DpiUtil.selectionBackgroundKey(false), DpiUtil.blendSelection(display, false));
        styles.putSystemColor(DpiUtil.selectionForegroundKey(true), SWT.COLOR_LIST_FOREGROUND);
        styles.putSystemColor(DpiUtil.selectionForegroundKey(false), SWT.COLOR_LIST_FOREGROUND);
      }
    }
    styles.putColor("graph.dot.pushable", ColorConstants.PALE_BASE);
    styles.putColor("graph.dot.anchor", RgbColor.BLUE);
    styles.putColor("graph.dot.bisectGood", RgbColor.GREEN);
    styles.putColor("graph.dot.bisectBad", RgbColor.DARK_RED);
    styles.putColor("graph.dot.incoming", ColorConstants.LIGHT_GREEN);
    styles.putColor("graph.dot.wtIndexModified", ColorConstants.LIGHT_RED);
    styles.putColor("graph.dot.wtIndexUnmodified", ColorConstants.LIGHT_GREEN);
    styles.putColor("graph.dot.wtIndexNotYetEvaluated", ColorConstants.BASE_D);
    styles.putColor("graph.connector.common", RgbColor.SILVER);
    styles.putColor("graph.connector.ahead", ColorConstants.PALE_BASE);
    styles.putColor("graph.connector.behind", ColorConstants.LIGHT_GREEN);
    styles.putColor("graph.connector.auxiliary", ColorConstants.LIGHT_BLUE);
    styles.putColor("graph.merge.text", RgbColor.GRAY);
    // The Mercurial branch, tag and bookmark keys use explicit RGB triples rather than named
    // constants.
    styles.putColor("graph.hg.branch", new RgbColor(0xd9, 0xff, 0xd9));
    styles.putColor("graph.hg.branch.closed", new RgbColor(0xbb, 0xff, 0xbb));
    styles.putColor("graph.hg.tag.local", new RgbColor(0xff, 0xd7, 0xc1));
    styles.putColor("graph.hg.tag.global", new RgbColor(0xff, 0xf1, 0xbf));
    styles.putColor("graph.hg.bookmark", new RgbColor(0xbb, 0xe7, 0xff));
    return styles;
  }

  public static void applyWarningStyle(@NotNull Control control)
  {
    if (control == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Wraps the control in a ColorRegistry and puts SWT.COLOR_RED under "warning", replacing the
    // dark yellow that createStyles uses for that key.
    new ColorRegistry(control).putSystemColor("warning", SWT.COLOR_RED);
  }
}
