/*
 * Static helpers for SWT shells and controls. They place shells centred on a parent or on a
 * monitor work area and pull rectangles back onto the nearest monitor. They also search widget
 * trees for focusable controls, size text fields by character count, copy text to the clipboard
 * and paint themed selection colours from paint listeners. Several settings are read once when the
 * class loads. The DPI factor is worked out on the first getDpiFactor call and kept in a static
 * field that every later call shares, whatever display it is given.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import com.miratra.q.core.prop.IntProperty;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DpiUtil {
  private static final Logger2 LOG = LoggerFactory.getLogger("q.ui.utils");
  /**
   * Read once at class load, with a default of true on Linux. getLinkColor falls back to a system
   * colour only when this is true and the theme has no "link" colour.
   */
  private static final boolean linkColorFallback = new LinkColorPolicy().getValue(Platform2.isLinux());
  /**
   * A percentage setting whose default depends on the platform (25 on Windows, 33 on Linux, 100
   * elsewhere). It is divided by 100 and clamped to [0, 1], so 33 becomes 0.33 and 150 becomes
   * 1.0. blendSelection uses it for focused selections.
   */
  private static final double focusedSelectionBlend =
      MathUtil.clamp(
          0.0,
          new DpiScaleSetting().getValue(Platform2.isWindows() ? 25 : Platform2.isLinux() ? 33 : 100)
              / 100.0,
          1.0);
  /**
   * The same percent-to-fraction clamp, used by blendSelection for unfocused selections.
   */
  private static final double unfocusedSelectionBlend =
      MathUtil.clamp(0.0, new SelectionBlendSetting().getValue() / 100.0, 1.0);
  public static final boolean scalingEnabled = Platform2.isMac() || Platform2.isLinux();
  /**
   * When the policy yields true, getDpiFactor always returns 1 and never measures the display.
   */
  public static final boolean dpiScalingActive = new ScalingPolicy().getValue(scalingEnabled);
  private static final IntProperty dpiFactorProvider = new DpiFactorMapper();
  /**
   * Zero means not computed yet. The first getDpiFactor call with scaling inactive fills it, and
   * later calls reuse it for any display.
   */
  private static int cachedDpiFactor;

  /**
   * A shell with a parent is centred on the parent's bounds. Otherwise it is centred on the work
   * area of the monitor that holds all visible shells, or on the primary monitor when there is no
   * single such monitor.
   */
  public static void centerShell(@NotNull Shell shell) {
    Composite parent = shell.getParent();
    Rectangle bounds;
    if (parent != null) {
      bounds = parent.getBounds();
    } else {
      Monitor monitor = findMonitorForShells(shell.getDisplay());
      bounds = monitorWorkArea(monitor);
    }

    centerShell(shell, bounds);
  }

  /**
   * Returns the overlap of the client area and the full bounds. When both sides of that overlap
   * are zero, it returns the full monitor bounds instead.
   */
  public static Rectangle monitorWorkArea(Monitor monitor) {
    Rectangle bounds = monitor.getBounds();
    Rectangle clientArea = monitor.getClientArea();
    Rectangle intersection = clientArea.intersection(bounds);
    if (intersection.width == 0 && intersection.height == 0) {
      return bounds;
    } else {
      return intersection;
    }
  }

  /**
   * The origin is the bounds origin plus half the leftover space. Bounds (0,0,1920,1080) and size
   * 800x600 give (560,240). The result is then clamped onto the monitor nearest its centre.
   */
  public static void centerShell(@NotNull Shell shell, @NotNull Rectangle bounds) {
    Point size = shell.getSize();
    int newX = bounds.x + (bounds.width - size.x) / 2;
    int newY = bounds.y + (bounds.height - size.y) / 2;
    Rectangle newBounds = new Rectangle(newX, newY, size.x, size.y);
    setBoundsWithin(shell, newBounds);
  }

  /**
   * Centres horizontally but keeps only a third of the vertical leftover above, so the point sits
   * higher. Bounds 1920x1080 and size 800x600 give (560,160). No clamping is done here.
   */
  public static Point centeredOrigin(@NotNull Point size, @NotNull Rectangle bounds) {
    int maxX = (bounds.width - size.x) / 2;
    int maxY = (bounds.height - size.y) / 3;
    int x = maxX + bounds.x;
    int y = maxY + bounds.y;
    return new Point(x, y);
  }

  public static void setBoundsWithin(@NotNull Shell shell, @NotNull Rectangle bounds) {
    // The monitor is chosen from the centre of the target rectangle, not from where the shell is
    // now.
    Rectangle validBounds = clampToMaxBounds(bounds, centerOf(bounds), shell.getDisplay());
    shell.setBounds(validBounds);
  }

  public static Rectangle clampToDisplay(Rectangle bounds, Display display) {
    return clampToMaxBounds(bounds, centerOf(bounds), display);
  }

  public static Rectangle clampRect(@NotNull Rectangle client, @NotNull Rectangle bounds) {
    // moves the rectangle into the bounds while keeping its size
    int x = client.x;
    int y = client.y;
    int right = client.x + client.width;
    int bottom = client.y + client.height;
    // A rectangle that sticks out on the right is shifted left to end at the right edge. With
    // bounds 0..1920, x=1800 and width 300, x becomes 1620.
    if (right > bounds.x + bounds.width) {
      x = bounds.x + bounds.width - client.width;
    }

    if (bottom > bounds.y + bounds.height) {
      y = bounds.y + bounds.height - client.height;
    }

    // These run after the right and bottom shifts. For a rectangle larger than the bounds, the
    // left and top edges stay inside and the overflow is left on the right and bottom.
    x = Math.max(x, bounds.x);
    y = Math.max(y, bounds.y);
    // The input instance is returned when nothing moved, so callers get a new object only when the
    // position changed.
    if (x != client.x || y != client.y) {
      client = new Rectangle(x, y, client.width, client.height);
    }

    return client;
  }

  /**
   * Walks from the control up to the top and asks each CardPanel ancestor to show the child lying
   * on that path. Nested card stacks therefore all switch so that the control can be seen. It must
   * run on the UI thread.
   */
  public static void showCardsAbove(@NotNull Control control) {
    UiThread.checkSwtThread();
    Control ctrl = control;

    for (Composite comp = control.getParent(); comp != null; comp = ctrl.getParent()) {
      if (comp instanceof CardPanel) {
        ((CardPanel) comp).showCard(ctrl);
      }

      ctrl = comp;
    }
  }

  @Nullable
  public static Control findFirstFocusable(Control control) {
    return findFirstFocusable(control, false);
  }

  /**
   * Collects every focusable control, depth first and parent before children, then takes the
   * first. The control itself is tested too, whereas the Composite overloads test only
   * descendants.
   */
  @Nullable
  public static Control findFirstFocusable(Control control, boolean canModifyOnly) {
    List l = new ArrayList();
    collectFocusable(control, canModifyOnly, l);
    return l.size() > 0 ? (Control) l.get(0) : null;
  }

  @Nullable
  public static Control findFirstFocusable(Composite composite) {
    return findFirstFocusable(composite, false);
  }

  @Nullable
  public static Control findFirstFocusable(Composite composite, boolean canModifyOnly) {
    List l = new ArrayList();
    collectFocusable(composite, canModifyOnly, l);
    return l.size() > 0 ? (Control) l.get(0) : null;
  }

  @NotNull
  public static List collectFocusable(@NotNull Composite composite, boolean canModifyOnly) {
    List l = new ArrayList();
    collectFocusable(composite, canModifyOnly, l);
    return l;
  }

  @Nullable
  public static Control focusedControlIn(Shell shell) {
    Control focus = shell.getDisplay().getFocusControl();
    if (focus != null && isFocusable(focus, true)) {
      Control control;
      // Climbs until the parent chain ends or reaches the shell. Reaching the shell proves the
      // focus lies inside it.
      for (control = focus;
          control != null && control != shell;
          control = control.getParent()) {}

      return control == shell ? focus : null;
    } else {
      return null;
    }
  }

  /**
   * Also true when the focus control is root itself. A focus control that does not pass
   * isFocusable gives false even if it sits inside root.
   */
  public static boolean isFocusWithin(Control root, boolean canModifyOnly) {
    Control control = root.getDisplay().getFocusControl();
    if (control != null && isFocusable(control, canModifyOnly)) {
      while (control != null) {
        if (control == root) {
          return true;
        }

        control = control.getParent();
      }

      return false;
    } else {
      return false;
    }
  }

  public static void focusControl(Control root) {
    Control toFocus;
    // When focus is already inside root, nothing happens except on Mac, where setFocus is called
    // again on the current focus control.
    if (isFocusWithin(root, true)) {
      if (!Platform2.isMac()) {
        return;
      }

      toFocus = root.getDisplay().getFocusControl();
    } else {
      toFocus = findFirstFocusable(root, true);
    }

    if (toFocus != null) {
      toFocus.setFocus();
    }
  }

  /**
   * The target is chosen now, but focus is set later on the UI thread. The check is repeated at
   * that point so that focus which moved into root in the meantime is not overridden.
   */
  public static void focusControlLater(final Control root) {
    Control control = findFirstFocusable(root, true);
    if (control != null && !control.isFocusControl() && !isFocusWithin(root, true)) {
      UiThread.asyncExec(
          () -> {
            if (!isFocusWithin(root, true)) {
              control.setFocus();
            }
          });
    }
  }

  @Nullable
  public static Boolean isFocusInSameShell(Control control) {
    Control focus = control.getDisplay().getFocusControl();
    return focus == null ? null : focus.getShell() == control.getShell();
  }

  public static void focusIfNeeded(Control control) {
    // Focuses unless the shell is visible and focus is known to be in another shell. A null
    // result, meaning no focus anywhere, counts as needing focus.
    if (!control.getShell().isVisible() || !Boolean.FALSE.equals(isFocusInSameShell(control))) {
      focusControl(control);
    }
  }

  public static void setTextWidthChars(int numChars, @NotNull Text text) {
    Assertions.check(numChars >= 0);
    int width;
    Point d;
    // Zero clears the stored preferred size and lets the default size apply again.
    if (numChars == 0) {
      Layouts.setPreferredSize(text, null);
    } else {
      GC gc = new GC(text);

      try {
        // Width is the pixel extent of numChars 'm' characters plus 10. If 'm' measures 9 px, 5
        // characters give 55. The height stays at the default size.
        d = gc.stringExtent(TextUtils.padEnd("", numChars, 'm'));
        width = d.x;
      } finally {
        // The GC is disposed in finally, so measuring never leaks it even if stringExtent throws.
        gc.dispose();
      }

      Point sizeDefault = Layouts.getSizeDefault(text);
      Layouts.storePreferredSize(text, new Point(width + 10, sizeDefault.y));
    }
  }

  /**
   * Same sizing rule as setTextWidthChars, applied to a combo.
   */
  public static void setComboWidthChars(int numChars, @NotNull Combo combo) {
    Assertions.check(numChars >= 0);
    int width;
    Point d;
    if (numChars == 0) {
      Layouts.setPreferredSize(combo, null);
    } else {
      GC gc = new GC(combo);

      try {
        d = gc.stringExtent(TextUtils.padEnd("", numChars, 'm'));
        width = d.x;
      } finally {
        gc.dispose();
      }

      Point sizeDefault = Layouts.getSizeDefault(combo);
      Layouts.storePreferredSize(combo, new Point(width + 10, sizeDefault.y));
    }
  }

  @NotNull
  public static Rectangle monitorBoundsAt(@NotNull Point point, @NotNull Display display) {
    // Picks the monitor whose work area contains the point, or the one nearest to it, and returns
    // that work area.
    Monitor monitor = findNearestMonitor(display, point);
    return monitorWorkArea(monitor);
  }

  public static Point maxPoint(@NotNull Point a, @NotNull Point b) {
    int x = Math.max(a.x, b.x);
    int y = Math.max(a.y, b.y);
    return new Point(x, y);
  }

  public static void copyToClipboard(@NotNull String text, @NotNull Display display) {
    // Empty text leaves the clipboard untouched.
    if (text.length() != 0) {
      // On Windows, "\n" is replaced by the line separator only when the text contains no
      // separator yet, so text that already has one is copied unchanged.
      if (Platform2.isWindows() && !text.contains(SystemProps.lineSeparator)) {
        text = TextUtils.replaceAll(text, "\n", SystemProps.lineSeparator);
      }

      Clipboard clipboard = new Clipboard(display);

      try {
        clipboard.setContents(new Object[] {text}, new Transfer[] {TextTransfer.getInstance()});
      } catch (SWTError e) {
        LOG.error("Could not copy to clipboard", e);
        display.beep();
      } finally {
        clipboard.dispose();
      }
    }
  }

  public static boolean isEffectivelyVisible(@NotNull Control control) {
    // True only when the control and every ancestor report isVisible.
    for (Control current = control; current != null; current = current.getParent()) {
      if (!current.isVisible()) {
        return false;
      }
    }

    return true;
  }

  @Nullable
  public static Control childAt(@NotNull Composite parent, int x, int y) {
    for (Control child : parent.getChildren()) {
      if (child.getVisible()) {
        Rectangle bounds = child.getBounds();
        if (bounds.contains(x, y)) {
          if (child instanceof Composite) {
            Control control =
                childAt((Composite) child, x - bounds.x, y - bounds.y);
            if (control != null) {
              return control;
            }
          }

          return child;
        }
      }
    }

    return null;
  }

  public static double distance(Point a, Point b) {
    int dx = a.x - b.x;
    int dy = a.y - b.y;
    return Math.sqrt(dx * dx + dy * dy);
  }

  public static boolean isActiveShell(@NotNull Shell shell) {
    return shell == shell.getDisplay().getActiveShell();
  }

  public static void addMouseWheelListener(@NotNull Control control, Listener listener) {
    // Registers the listener for event type 37. On Windows it also stores the listener as widget
    // data under the key "MouseWheel".
    control.addListener(37, listener);
    if (Platform2.isWindows()) {
      control.setData("MouseWheel", listener);
    }
  }

  /**
   * Produces one line per control in depth-first order, indented by one tab per nesting level.
   */
  public static String dumpControlTree(
      @NotNull Control root, boolean showBounds, boolean showSizes) {
    StringBuilder sb = new StringBuilder(8000);
    appendControlTree(root, sb, showBounds, showSizes, 0);
    return sb.toString();
  }

  /**
   * Height of one text line in the control's font, in pixels.
   */
  public static int getLineHeight(@NotNull Control control) {
    GC gc = new GC(control);
    try {
      return gc.getFontMetrics().getHeight();
    } finally {
      gc.dispose();
    }
  }

  public static int getDpiFactor(@NotNull Control control) {
    return getDpiFactor(control.getDisplay());
  }

  public static int getDpiFactor(@NotNull Display display) {
    // With scaling active, layouts use factor 1 and no DPI probing or caching happens.
    if (dpiScalingActive) {
      return 1;
    } else {
      if (cachedDpiFactor == 0) {
        Point dpi = display.getDPI();
        LOG.info("Display reported DPI: " + dpi.x + "x" + dpi.y);
        // Rounds DPI over 96. For example, 144 gives 1.5, which rounds to 2, and 120 gives 1.25,
        // which rounds to 1.
        int fromDpi = (int) Math.round((double) dpi.x / 96.0);
        LOG.info("dpiFactor from DPI: " + fromDpi);
        // implausibly high DPI values are ignored
        if (fromDpi > 3) {
          fromDpi = 1;
        }

        int sysZoom =
            SystemProps.getSystemIntProperty(
                "org.eclipse.swt.internal.deviceZoom", 100, 200, 100);
        // The device zoom percentage is rounded to a whole factor: 150 gives 2 and 100 gives 1.
        int fromDeviceZoom = (int) Math.round((double) sysZoom / 100.0);
        LOG.info("dpiFactor from device zoom: " + fromDeviceZoom);
        // The larger estimate wins and is clamped to 1..2 before the mapper turns it into the
        // cached value. DPI 144 with zoom 100 gives 2.
        int dpiFactor = Math.max(fromDpi, fromDeviceZoom);
        cachedDpiFactor = dpiFactorProvider.getValue(MathUtil.clamp(1, dpiFactor, 2));
        LOG.info("Using dpiFactor: " + cachedDpiFactor);
      }

      return cachedDpiFactor;
    }
  }

  public static void initLinkForeground(@NotNull Link link) {
    Display display = link.getDisplay();
    Color c = getLinkColor(display);

    try {
      // Linking against a runtime that lacks setLinkForeground raises NoSuchMethodError. It is
      // logged so that link creation still succeeds.
      link.setLinkForeground(c);
    } catch (NoSuchMethodError e) {
      LOG.error(
          "Failed to initialize link foreground - this only could occur for older SWT versions", e);
    }
  }

  public static void applyLinkUnderlineColor(
      @NotNull StyleRange style, @NotNull Display display) {
    // Only styles that are underlined, have underline style 4 and have no foreground yet get the
    // link colour. The foreground stays null when no link colour is found.
    if (style.underline
        && style.underlineStyle == 4
        && style.foreground == null) {
      Color c = getLinkColor(display);
      if (c != null) {
        style.foreground = c;
      }
    }
  }

  private static void appendControlTree(
      @NotNull Control control,
      @NotNull StringBuilder sb,
      boolean showBounds,
      boolean showSizes,
      int indent) {
    // A newline is added before every entry except the first one in the builder.
    if (sb.length() > 0) {
      sb.append("\n");
    }

    int i = indent;
    while (i-- > 0) {
      sb.append("\t");
    }

    if (!control.getVisible()) {
      sb.append("hidden ");
    }

    if (showBounds) {
      Rectangle bounds = control.getBounds();
      sb.append('(');
      sb.append(bounds.x);
      sb.append(", ");
      sb.append(bounds.y);
      sb.append(") ");
      sb.append(bounds.width);
      sb.append("x");
      sb.append(bounds.height);
    }

    if (showBounds && showSizes) {
      sb.append(" ");
    }

    if (showSizes) {
      // Sizes are the default computed size, prefixed with "*" when Layouts holds a cached size
      // for the control.
      Point size = Layouts.getSizeDefault(control);
      boolean hasPreferredSize = Layouts.getCachedSize(control) != null;
      if (hasPreferredSize) {
        sb.append("*");
      }

      sb.append(size.x);
      sb.append("x");
      sb.append(size.y);
    }

    sb.append(" ");
    sb.append(Debug.describe(control));
    if (control instanceof Composite) {
      // Children are written one level deeper, each on its own line after the parent.
      indent++;

      for (Control child : ((Composite) control).getChildren()) {
        appendControlTree(child, sb, showBounds, showSizes, indent);
      }
    }
  }

  private static Rectangle clampToMaxBounds(
      Rectangle bounds, Point position, Display display) {
    Rectangle maxBounds = monitorBoundsAt(position, display);
    // Logs the chosen maximum bounds at debug level before clamping.
    LoggerFactory.getLogger("q.ui").debug("maxBounds " + maxBounds);
    return clampRect(bounds, maxBounds);
  }

  /**
   * If the centres of all visible, non-minimized shells fall on one monitor, that monitor is used.
   * Shells spread over several monitors, or no qualifying shells at all, give the primary monitor.
   */
  private static Monitor findMonitorForShells(Display display) {
    Monitor monitor = null;
    Shell[] shells = display.getShells();

    for (Shell candShell : shells) {
      if (candShell.isVisible() && !candShell.getMinimized()) {
        Rectangle candBounds = candShell.getBounds();
        Point candCenter = centerOf(candBounds);
        Monitor candMonitor = findNearestMonitor(display, candCenter);
        if (monitor == null) {
          monitor = candMonitor;
        } else if (monitor != candMonitor) {
          monitor = null;
          break;
        }
      }
    }

    Monitor currentMonitor;
    if (monitor != null) {
      currentMonitor = monitor;
    } else {
      currentMonitor = display.getPrimaryMonitor();
    }

    return currentMonitor;
  }

  /**
   * Returns the first monitor whose work area contains the point. Failing that, it returns the
   * monitor whose work area centre is nearest by squared distance; ties keep the earlier monitor.
   * The display must report at least one monitor.
   */
  private static Monitor findNearestMonitor(Display display, Point point) {
    int minDistance2 = Integer.MAX_VALUE;
    Monitor[] monitors = display.getMonitors();
    Monitor nearestMonitor = monitors[0];

    for (Monitor monitor : monitors) {
      Rectangle bounds = monitorWorkArea(monitor);
      if (bounds.contains(point)) {
        return monitor;
      }

      // otherwise pick the monitor whose center is closest
      int currentX = bounds.x + bounds.width / 2;
      int currentY = bounds.y + bounds.height / 2;
      int dx = currentX - point.x;
      int dy = currentY - point.y;
      int distance2 = dx * dx + dy * dy;
      if (distance2 < minDistance2) {
        minDistance2 = distance2;
        nearestMonitor = monitor;
      }
    }

    return nearestMonitor;
  }

  private static Point centerOf(@NotNull Rectangle bounds) {
    return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
  }

  private static void collectFocusable(Composite composite, boolean canModifyOnly, Collection dest) {
    // Only descendants are tested; the composite passed in is never added.
    for (Control control : composite.getChildren()) {
      collectFocusable(control, canModifyOnly, dest);
    }
  }

  private static void collectFocusable(Control control, boolean canModifyOnly, Collection dest) {
    // Disabled or hidden controls are skipped together with their whole subtree, so nothing
    // beneath them is ever collected.
    if (control.getEnabled()) {
      if (control.getVisible()) {
        if (isFocusable(control, canModifyOnly)) {
          dest.add(control);
        }

        if (control instanceof Composite) {
          collectFocusable((Composite) control, canModifyOnly, dest);
        }
      }
    }
  }

  private static boolean isFocusable(Control control, boolean canModifyOnly) {
    // FocusableControl implementations decide for themselves. Buttons count unless style bit 16 is
    // set and they are unselected. Combo, Table and Tree always count. Text and StyledText count
    // when canModifyOnly is true or they are editable.
    if (control instanceof FocusableControl) {
      return ((FocusableControl) control).isAvailable();
    } else if (control instanceof Button) {
      Button button = (Button) control;
      // radio buttons only count when selected
      return (button.getStyle() & 16) != 0 ? button.getSelection() : true;
    } else if (control instanceof Combo) {
      return true;
    } else {
      if (control instanceof Text) {
        Text text = (Text) control;
        if (canModifyOnly || text.getEditable()) {
          return true;
        }
      }

      if (control instanceof StyledText) {
        StyledText text = (StyledText) control;
        if (canModifyOnly || text.getEditable()) {
          return true;
        }
      }

      if (control instanceof Table) {
        return true;
      } else {
        return control instanceof Tree;
      }
    }
  }

  public static boolean isPlainLeftClick(Event event) {
    // True only for event type 8 with button 1 and an empty state mask, so any held modifier makes
    // it false.
    return event.type == 8
        && event.button == 1
        && event.stateMask == 0;
  }

  @Nullable
  public static Shell getRootShell(@Nullable Shell shell) {
    if (shell != null && !shell.isDisposed()) {
      Shell cur = shell;

      Shell next;
      // Follows parents up to the top shell. It assumes each shell's parent is itself a shell.
      while ((next = (Shell) cur.getParent()) != null) {
        cur = next;
      }

      return cur;
    } else {
      return null;
    }
  }

  private static Color getLinkColor(@NotNull Display display) {
    Color c = ThemeHelper.getThemeColor("link", display);
    // The theme colour comes first. System colour 26 is used only when the theme has none and the
    // fallback is enabled, so the result may still be null.
    if (c == null && linkColorFallback) {
      c = display.getSystemColor(26);
    }

    return c;
  }

  public static void paintSelectionBackground(Event event) {
    // Acts only when detail flag 2 is set. With no theme colour the event is left untouched.
    if (BitUtils.hasFlags(event.detail, 2)) {
      Control control = (Control) event.widget;
      Color color =
          ThemeHelper.getThemeColor(
              selectionBackgroundKey(isForcedFocus(control)), control);
      if (color != null) {
        event.gc.setBackground(color);
        int x = event.x;
        int width = event.width;
        // For a Tree the fill covers the whole client width instead of just the item cell. The
        // clipping is removed everywhere except Linux.
        if (control instanceof Tree) {
          Rectangle clientArea = ((Tree) control).getClientArea();
          x = clientArea.x;
          width = clientArea.width;
          if (!Platform2.isLinux()) {
            event.gc.setClipping((Rectangle) null);
          }
        }

        event.gc.fillRectangle(x, event.y, width, event.height);
        // Flag 2 is cleared after filling, so later handling of this event no longer sees it.
        event.detail &= ~2;
      }
    }
  }

  public static void paintSelectionForeground(Event event) {
    // Flag 2 uses the selection foreground key. Otherwise, flag 32 on a Tree uses the theme's tree
    // foreground. Either way the GC is unchanged when the theme has no colour.
    if (BitUtils.hasFlags(event.detail, 2)) {
      Control control = (Control) event.widget;
      Color color =
          ThemeHelper.getThemeColor(
              selectionForegroundKey(isForcedFocus(control)), control);
      if (color != null) {
        event.gc.setForeground(color);
      }
    } else if (BitUtils.hasFlags(event.detail, 32) && event.widget instanceof Tree) {
      Color color =
          ThemeHelper.getThemeColor("tree.foreground", (Control) event.widget);
      if (color != null) {
        event.gc.setForeground(color);
      }
    }
  }

  private static boolean isForcedFocus(Control control) {
    // The skin class "force-focus" makes a control draw the focused selection colours even when it
    // does not have focus.
    return Objects.equals(ThemeHelper.getSkinClass(control), "force-focus")
        || control.isFocusControl();
  }

  @NotNull
  public static String selectionBackgroundKey(boolean focused) {
    String key = focused ? "selection.background" : "selection.background.unfocused";
    return key;
  }

  @NotNull
  public static String selectionForegroundKey(boolean focused) {
    String key = focused ? "selection.foreground" : "selection.foreground.unfocused";
    return key;
  }

  @NotNull
  public static Rectangle getAbsoluteBounds(@NotNull Control control) {
    // Width and height come from getBounds; x and y are replaced by the display coordinates of the
    // control's top-left corner.
    Rectangle bounds = control.getBounds();
    Point position = control.toDisplay(0, 0);
    bounds.x = position.x;
    bounds.y = position.y;
    return bounds;
  }

  public static void logMonitors(Display display, Logger2 log) {
    log.info("Monitors:");
    Monitor primary = display.getPrimaryMonitor();

    // Each line shows '*' for the primary monitor, then size and inclusive corners. 1920x1080 at
    // 0,0 becomes " *1920x1080(0,0 - 1919,1079)".
    for (Monitor monitor : display.getMonitors()) {
      Rectangle bounds = monitor.getBounds();
      StringBuilder sb = new StringBuilder();
      sb.append(' ');
      sb.append(monitor == primary ? '*' : ' ');
      sb.append(bounds.width);
      sb.append('x');
      sb.append(bounds.height);
      sb.append('(');
      sb.append(bounds.x);
      sb.append(',');
      sb.append(bounds.y);
      sb.append(" - ");
      sb.append(bounds.x + bounds.width - 1);
      sb.append(',');
      sb.append(bounds.y + bounds.height - 1);
      sb.append(')');
      log.info(sb.toString());
    }
  }

  public static void logSystemColors(Display display, Logger2 log) {
    // The HTML table of colour swatches is built only when debug logging is enabled, which keeps
    // the cost off normal runs.
    if (log.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder(2500);
      sb.append(
          "<html>\n<style>\ntd {\nborder: 1px solid black;\nmin-width: 2em;\n}\n</style><body>\n<table>");
      appendColorRow(29, "info-background", display, sb);
      appendColorRow(28, "info-foreground", display, sb);
      appendColorRow(36, "link-foreground", display, sb);
      appendColorRow(25, "list-background", display, sb);
      appendColorRow(24, "list-foreground", display, sb);
      appendColorRow(26, "list-selection", display, sb);
      appendColorRow(27, "list-selection-text", display, sb);
      appendColorRow(31, "title-background", display, sb);
      appendColorRow(32, "title-background-gradient", display, sb);
      appendColorRow(30, "title-foreground", display, sb);
      appendColorRow(34, "title-inactive-background", display, sb);
      appendColorRow(35, "title-inactive-background-gradient", display, sb);
      appendColorRow(33, "title-inactive-foreground", display, sb);
      appendColorRow(22, "widget-background", display, sb);
      appendColorRow(23, "widget-border", display, sb);
      appendColorRow(17, "widget-dark-shadow", display, sb);
      appendColorRow(21, "widget-foreground", display, sb);
      appendColorRow(20, "widget-highlight-shadow", display, sb);
      appendColorRow(19, "widget-light-shadow", display, sb);
      appendColorRow(18, "widget-normal-shadow", display, sb);
      sb.append("</table>\n</body>\n</html>");
      log.debug(sb.toString());
    }
  }

  public static RgbColor blendSelection(Display display, boolean focus) {
    // The focused case blends system colours 25 and 26 with the focused weight. The unfocused case
    // blends 25 and 24 with the unfocused weight. Both weights are already clamped to [0, 1].
    return focus
        ? RgbColor.blend(
            display.getSystemColor(25),
            display.getSystemColor(26),
            focusedSelectionBlend)
        : RgbColor.blend(
            display.getSystemColor(25),
            display.getSystemColor(24),
            unfocusedSelectionBlend);
  }

  private static void appendColorRow(
      int constant, String description, Display display, StringBuilder sb) {
    // Writes one table row per colour: a swatch cell styled with the colour's RGB values, followed
    // by the description.
    Color color = display.getSystemColor(constant);
    sb.append("<tr><td style=\"1px solid border; background-color:rgb(");
    sb.append(color.getRed());
    sb.append(", ");
    sb.append(color.getGreen());
    sb.append(", ");
    sb.append(color.getBlue());
    sb.append(");\"/><td>");
    sb.append(description);
    sb.append("</td></tr>\n");
  }
}
