/*
 * Shows a custom tooltip shell for one SWT control. A hover creates a popup filled from a
 * StyledTextBuilder and placed below the pointer; mouse exit, disposal of the control, any menu
 * being shown, or the delay timer hides it again. Text with more lines than the compact limit is
 * cut with an F1 hint, and F1 refills it in full. Consecutive lines containing tabs have their
 * "key:\t" parts aligned by a shared tab stop. The instance stores itself on the control under
 * "tooltip", and ShowTask compares showSeq so only the latest timer hides.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.IntProperty;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MultiLineTooltip {
  static final Logger2 log = LoggerFactory.getLogger("q.tooltip");

  private static final BooleanProperty enabledOption = new TooltipEnabledOption();
  /**
   * When true, alignColumns also indents each key so the keys' right edges line up.
   */
  private static final boolean alignRight = SystemProps.getBooleanProperty("tooltip.alignRight", false);
  private static final IntProperty compactLimitOption = new CompactLimitOption();
  // F1 expands a collapsed tooltip
  private static final Accelerator expandKey = Accelerator.of(0, 16777226);

  private final Control control;
  private final Display display;
  private final Listener mouseListener;
  private final Listener menuListener;

  /**
   * When null, resizePopup narrows the popup by aspect ratio instead of by a fixed width.
   */
  private final Integer maxWidth;
  private Shell popup;
  private StyledText text;
  private StyledTextBuilder content;
  private ToolTipListener toolTipListener;
  private Listener expandFilter;
  /**
   * Incremented by every new ShowTask; only the task holding the latest value may hide the popup.
   */
  int showSeq;

  /**
   * Passed unchanged to timerExec; the initial -1 stays in effect unless setDelay is called.
   */
  private int delay;
  /**
   * Extra upward distance used when the popup is flipped above the pointer.
   */
  private int verticalGap;

  public static void hide(@NotNull Control control) {
    if (control == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Anything other than a tooltip stored under "tooltip" is ignored.
      MultiLineTooltip multiLineTooltip = ClassUtils.castIfInstance(control.getData("tooltip"), MultiLineTooltip.class);
      if (multiLineTooltip == null) {
        return;
      }

      multiLineTooltip.hideNow();
    }
  }

  public static void writeKey(String key, TextAttributes attr) {
    // The ":\t" separator written here is what alignColumns measures and aligns.
    attr.setText(key + ":\t");
  }

  public static void writeTab(TextAttributes attr) {
    attr.setText("\t");
  }

  public MultiLineTooltip(@NotNull Control control) {
    // Defaults the maximum width to a quarter of the display width, for example 480 on a 1920-wide
    // display.
    this(control, (int) ((double) (control.getDisplay().getBounds().width) * 0.250D));
  }

  public MultiLineTooltip(@NotNull Control control, @Nullable Integer maxWidth) {
    if (control == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.delay = -1;
    this.verticalGap = 20;
    this.control = control;
    this.maxWidth = maxWidth;
    control.setData("tooltip", this);
    this.display = control.getDisplay();
    // Mouse exit hides the popup unless the cursor moved onto it, disposal of the control hides
    // it, and hover shows it at the pointer.
    this.mouseListener = (event) -> {
      switch (event.type) {
        case 7:
          log.debug("mouseExit");
          hideIfLeft();
          break;
        case 12:
          hideNow();
        default:
          break;
        case 32:
          log.debug("hover");
          showAt(new Point(event.x, event.y));
      }
    };
    control.addListener(32, this.mouseListener);
    control.addListener(7, this.mouseListener);
    control.addListener(12, this.mouseListener);

    // Installed as a display filter only while a popup is open; it hides the tooltip when a menu
    // is shown.
    this.menuListener = (event) -> {
      if (event.type == 22 && event.widget instanceof Menu) {
        hideNow();
      }

    };
  }

  public void setText(@Nullable String value) {
    if (value == null) {
      this.setContent((StyledTextBuilder) null);
    } else {
      StyledTextBuilder sb = new StyledTextBuilder();
      sb.setLinkData(value);
      this.setContent(sb);
    }
  }

  public void setContent(@Nullable StyledTextBuilder sb) {
    this.content = sb;
    // An empty builder is treated the same as null.
    if (this.content != null && this.content.getLength() == 0) {
      this.content = null;
    }

    if (this.content == null) {
      this.hideNow();
    } else {
      // With no popup open, the content is only stored for the next hover; with one open, it is
      // refilled in place without moving.
      if (this.text == null) {
        Assertions.check(this.popup == null);
      } else {
        this.fillAndPosition(null, false);
      }
    }
  }

  public void setListener(@Nullable ToolTipListener listener) {
    this.toolTipListener = listener;
  }

  public void setDelay(int delay) {
    this.delay = delay;
  }

  public void setVerticalGap(int verticalGap) {
    this.verticalGap = verticalGap;
  }

  public void show() {
    this.hideNow();
    // Uses the control's location as the point and starts no hide timer; null content gives an
    // empty popup.
    this.createPopup(this.control.getLocation());
  }

  public void detach() {
    this.hideNow();
    this.control.removeListener(32, this.mouseListener);
    this.control.removeListener(7, this.mouseListener);
    this.control.removeListener(12, this.mouseListener);
  }

  private void showAt(@NotNull Point p) {
    if (p == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.hideNow();
    // The listener runs before content is checked, so it can supply content for this hover through
    // setContent.
    if (this.toolTipListener != null) {
      this.toolTipListener.showToolTip(p);
    }

    if (this.content != null) {
      this.createPopup(p);
      log.debug("showed " + this.delay);
      this.scheduleShow();
    }
  }

  private void scheduleShow() {
    // Each new ShowTask bumps showSeq, turning earlier pending tasks into no-ops.
    this.display.timerExec(this.delay, new ShowTask(this));
  }

  private void hideIfLeft() {
    if (this.popup != null) {
      // Leaving the control onto the popup keeps it open; the popup's own exit listener hides it
      // later.
      if (this.display.getCursorControl() == this.popup) {
        log.debug("cursor control == popup");
      } else {
        log.debug("dispose");
        this.hideNow();
      }
    }
  }

  private void createPopup(Point p) {
    Display display = this.control.getDisplay();
    // With the option off, hovering creates nothing.
    if (enabledOption.getValue()) {
      this.popup = new Shell(this.control.getShell(), 540676);
      this.popup.setForeground(display.getSystemColor(28));
      this.popup.setBackground(display.getSystemColor(29));
      ThemeHelper.setSkinClass("tooltip", this.popup);
      FillLayout layout = new FillLayout();
      layout.marginWidth = 2;
      layout.marginHeight = 2;
      this.popup.setLayout(layout);
      this.popup.addListener(7, (event) -> {
        this.hideNow();
      });
      this.text = new StyledText(this.popup, 74);
      this.text.setForeground(display.getSystemColor(28));
      this.text.setBackground(display.getSystemColor(29));
      ThemeHelper.setSkinClass("inherit", this.text);
      // Filled and positioned before being made visible, so the popup appears at its final size
      // and place.
      this.fillAndPosition(p, false);
      display.addFilter(22, this.menuListener);
      this.popup.setVisible(true);
    }
  }

  /**
   * With no popup open, this only clears the text reference and the expand filter, so repeated
   * calls change nothing.
   */
  final void hideNow() {
    if (this.popup != null) {
      this.popup.dispose();
      this.display.removeFilter(22, this.menuListener);
      this.popup = null;
    }

    this.text = null;
    this.removeExpandFilter();
  }

  private void fillAndPosition(@Nullable Point p, boolean force) {
    if (this.content != null) {
      this.content.applyTo(this.text);
    } else {
      this.text.setText("");
      this.text.setStyleRanges(new StyleRange[0]);
    }

    trimTrailingNewlines(this.text);
    // Collapsing is skipped when the F1 handler refills with force set.
    if (!force) {
      this.collapseText(this.text);
    }

    // Tab stops are measured after a first sizing and can change the width, so the size is
    // computed again afterwards.
    this.resizePopup();
    this.applyTabStops(this.text);
    Point size = this.resizePopup();
    if (p != null) {
      Rectangle bounds = this.display.getClientArea();
      Point l = this.display.map(this.control, null, p.x, p.y + 20);
      // Example: on a 1920-wide area, x 1800 with width 300 moves to 1920 - 300 - 5 = 1615.
      if (l.x + size.x >= bounds.width) {
        l.x = bounds.width - size.x - 5;
      }

      if (l.y + size.y >= bounds.height) {
        // Flips above the pointer: on a 1080-high area, y 1000 with height 200 becomes max(top,
        // 1000 - 200 - gap 20 - 20) = 760.
        l.y = Math.max(bounds.y, l.y - size.y - this.verticalGap - 20);
      }

      this.popup.setLocation(l);
    }
  }

  private void collapseText(StyledText tt) {
    String text = tt.getText();
    int pos = 0;

    int limit;
    int max;
    // Finds the limit-th newline, starting the search at index 1; text with fewer newlines is left
    // unchanged.
    for (limit = compactLimitOption.getValue(); limit > 0; --limit) {
      pos = text.indexOf('\n', pos + 1);
      if (pos < 0) {
        return;
      }
    }

    if (pos <= 0) {
      return;
    }

    max = text.length();
    // With limit 3, "a\nb\nc\nd" becomes "a\nb\nc ... (F1)".
    tt.replaceTextRange(pos, max - pos, " ... (F1)");
    this.removeExpandFilter();
    this.expandFilter = (event) -> {
      if (this.popup != null && expandKey.matches(event)) {
        // Swallows the F1 key, shows the full text without moving the popup, and restarts the hide
        // timer.
        event.doit = false;
        event.type = 0;
        this.removeExpandFilter();
        this.fillAndPosition(null, true);
        this.scheduleShow();
      }

    };
    AcceleratorHandler.addFilter(this.expandFilter, tt.getDisplay());
  }

  private void removeExpandFilter() {
    if (this.expandFilter != null) {
      AcceleratorHandler.removeFilter(this.expandFilter, this.display);
      this.expandFilter = null;
    }

  }

  private Point resizePopup() {
    Point size = this.popup.computeSize(-1, -1);
    int max;
    if (this.maxWidth != null) {
      // A popup wider than maxWidth is measured again with its width capped, which wraps the text.
      max = this.maxWidth;
      if (size.x > max) {
        size = this.popup.computeSize(max, -1);
      }
    } else if (size.x > 0 && size.y > 0) {
      // Up to three times, while width is at least 10 times height, it narrows to two thirds: 900
      // × 30 becomes 600 wide and is measured again.
      for (int i = 0; i < 3; ++i) {
        if (1.0D * (double) size.x / (double) size.y < 10.0D) {
          break;
        }

        max = size.x * 2 / 3;
        size = this.popup.computeSize(max, -1);
      }
    }

    this.popup.setSize(size);
    return size;
  }

  private void applyTabStops(StyledText tt) {
    StyledTextContent con = tt.getContent();
    int start = -1;
    int limit = con.getLineCount();

    // Consecutive lines containing a tab form a group; each tab-free line closes the group before
    // it and becomes the new start.
    for (int l = 0; l < limit; ++l) {
      String line = con.getLine(l);
      int i = line.indexOf("\t");
      if (i < 0) {
        this.alignColumns(start, l, con, tt);
        start = l;
      }
    }

    this.alignColumns(start, tt.getLineCount(), con, tt);
  }

  private void alignColumns(int start, int end, StyledTextContent con, StyledText tt) {
    // Counts only the lines strictly between start and end.
    int lines = end - start - 1;
    if (lines >= 1) {
      int max = 0;

      for (int l = start + 1; l < end; ++l) {
        int offset = con.getOffsetAtLine(l);
        String line = con.getLine(l);
        int i = line.indexOf(":\t");
        if (i >= 1) {
          // Only lines with no tab before the ":\t" separator take part in measuring.
          if (line.lastIndexOf(9, i) < 0) {
            Rectangle b = tt.getTextBounds(offset, offset + i);
            max = Math.max(max, b.width);
          }
        }
      }

      if (alignRight) {
        for (int l = start + 1; l < end; ++l) {
          int offset = con.getOffsetAtLine(l);
          String line = con.getLine(l);
          int i = line.indexOf(":\t");
          if (i >= 1) {
            if (line.lastIndexOf(9, i) < 0) {
              Rectangle b = tt.getTextBounds(offset, offset + i);
              // Right-aligns keys: a 40-pixel key with a 70-pixel maximum is indented by 30.
              int width = Math.max(0, max - b.width);
              tt.setLineIndent(l, 1, width);
            }
          }
        }
      }

      // One tab stop 5 pixels past the widest key applies to every line of the group.
      tt.setLineTabStops(start + 1, lines, new int[]{max + 5});
    }

  }

  private static void trimTrailingNewlines(StyledText tt) {
    String NEWLINE_CHARS = "\r\n";
    int charCount = tt.getCharCount();

    int last;
    // Stops at index 0, so the first character is never removed; "ab\n\r\n" keeps "ab", and empty
    // text is left unchanged.
    for (last = charCount - 1; last > 0; --last) {
      char lastChar = tt.getText(last, last).charAt(0);
      if (NEWLINE_CHARS.indexOf(lastChar) < 0) {
        break;
      }
    }

    tt.replaceTextRange(last + 1, charCount - last - 1, "");
  }
}
