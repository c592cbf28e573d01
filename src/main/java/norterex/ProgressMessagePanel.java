/*
 * Builds a header panel with a title, a wrapped message and an optional large icon. Below the
 * message sits a footer row with a small status icon, and a thin line is painted under the panel.
 * The message area shows one of three texts, chosen in updateText: override text first, then a
 * hint, then the plain message. Each has its own small icon. The setters redraw immediately, so
 * they need createControl to have created the labels first.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.Nullable;

/**
 * Panel that shows progress messages and hint messages.
 */
public final class ProgressMessagePanel {
  private final String title;
  private final Image icon;
  private final Image hintIcon;
  private final Image busyIcon;

  private Label titleLabel;
  private Label iconLabel;
  private Label messageLabel;

  private String message;
  private String hint;
  private String overrideText;

  /**
   * Stores the message as an empty string rather than null; the title is kept as given.
   */
  public ProgressMessagePanel(@Nullable String title, @Nullable String message, @Nullable Image icon) {
    this.title = title;
    this.message = TextUtils.nullToEmpty(message);
    this.icon = icon;

    this.hintIcon = IconRegistry.getWarningSmallIcon();
    this.busyIcon = IconRegistry.getErrorSmallIcon();
  }

  /**
   * Setting null returns to showing the hint or the message.
   */
  public void setOverrideText(@Nullable String overrideText) {
    this.overrideText = overrideText;

    updateText();
  }

  public void setHint(@Nullable String hint) {
    this.hint = hint;

    updateText();
  }

  /**
   * Ampersands are escaped so they aren't read as mnemonic markers. Fails before createControl has
   * created the label.
   */
  public void setTitle(String title) {
    titleLabel.setText(MnemonicText.escapeAmpersands(title));
  }

  public void setMessage(String message) {
    this.message = message;

    updateText();
  }

  public Control createControl(Composite composite) {
    Composite panel = new Composite(composite, SWT.NONE);
    panel.setBackgroundMode(SWT.INHERIT_DEFAULT);

    ThemeHelper.setSkinClass("instructions", panel);

    // line under message panel
    panel.addListener(SWT.Paint, event -> {
      Point size = panel.getSize();

      Color borderColor = ThemeHelper.getThemeColor("instructions.border", event.display);
      if (borderColor != null) {
        event.gc.setBackground(borderColor);
      }

      event.gc.fillRectangle(0, size.y - 2, size.x, 1);
    });

    titleLabel = WidgetFactory.createLabel(panel);
    titleLabel.setText(TextUtils.nullToEmpty(title));
    titleLabel.setFont(UiThread.getEventQueue().getDefaultFont());

    messageLabel = new Label(panel, SWT.WRAP);

    // The widest line of the message becomes the minimum width.
    int minWidth = TextControls.computeMaxWidth(message, messageLabel);
    Rectangle workArea = DpiUtil.monitorWorkArea(composite.getDisplay().getPrimaryMonitor());
    // Caps the width at 1000 or the work area minus 100, but always allows 100 past the minimum.
    // With a 1920-wide area and a 1200-wide message line, this gives max(1000, 1300) = 1300.
    int maxWidth = Math.max(Math.min(1000, workArea.width - 100), minWidth + 100);

    // Measures two lines of sample text to get a minimum height, then puts the real message back
    // before the preferred size is computed.
    messageLabel.setText("line1\nline2");
    Point min = Layouts.getSizeDefault(messageLabel);
    messageLabel.setText(message);
    Point messageSize = TextControls.computePreferredSize(message, Math.max(min.x, minWidth), maxWidth, min.y, messageLabel, false);
    Layouts.storePreferredSize(messageLabel, messageSize);

    // Half the two-line height, roughly one line, is the footer's minimum height.
    Composite footer = createFooter(min.y / 2, panel);

    // With an icon, the grid gets an extra scaled column with margin and a growing row for the
    // image beside the title and message; otherwise the layout is narrower.
    if (icon != null) {
      Label imageLabel = WidgetFactory.createImageLabel(icon, panel);
      GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);
      grid.addColumnMargin();
      grid.addColumnSpacing();
      grid.addColumnWeighted();
      grid.addColumnGrow(messageSize.x);
      grid.addColumnMargin();
      grid.addColumnScaled();
      grid.addColumnMargin();
      grid.addRowFixed(5);
      grid.addRowFixed();
      grid.addColumnFixed();
      grid.addRowScaled(messageSize.y);
      grid.addRowGrow();
      grid.addRowFixed(7);

      grid.placeSpan(titleLabel, 1, 1, 1, 3);
      grid.placeSpan(imageLabel, 1, 5, 4, 1);
      grid.placeSpan(messageLabel, 3, 3, 2, 1);
      grid.placeFull(footer, 3, 1, 1, 2, true, false, true, true);
    }
    else {
      GridLayoutHelper grid = GridLayoutHelper.createGrid(panel);
      grid.addColumnMargin();
      grid.addColumnSpacing();
      grid.addColumnWeighted();
      grid.addColumnGrow(messageSize.x);
      grid.addColumnMargin();
      grid.addRowFixed(5);
      grid.addRowFixed();
      grid.addColumnFixed();
      grid.addRowScaled(messageSize.y);
      grid.addRowFixed(7);

      grid.placeSpan(titleLabel, 1, 1, 1, 3);
      grid.place(messageLabel, 3, 3);
      grid.placeFull(footer, 3, 1, 1, 2, true, false, true, true);
    }

    return panel;
  }

  /**
   * The footer holds only the status icon label. Its column is as wide as the busy icon, and its
   * row is at least as tall as that icon.
   */
  private Composite createFooter(int height, Composite composite) {
    Composite footer = new Composite(composite, SWT.NONE);
    ThemeHelper.setSkinClass("own", footer);

    iconLabel = WidgetFactory.createLabel(footer);

    ThemeHelper.setSkinClass("own", iconLabel);

    Rectangle busyIconSize = busyIcon.getBounds();

    GridLayoutHelper grid = GridLayoutHelper.createGrid(footer);
    grid.addColumnScaled(busyIconSize.width);
    grid.addColumnPadding();
    grid.addRowFixed(Math.max(height, busyIconSize.height));
    grid.place(iconLabel, 0, 0);

    return footer;
  }

  /**
   * Override text wins over a hint, and a hint wins over the message. The plain message clears the
   * status icon.
   */
  private void updateText() {
    if (overrideText != null) {
      messageLabel.setText(TextUtils.nullToEmpty(overrideText));
      iconLabel.setImage(busyIcon);
    }
    else if (hint != null) {
      messageLabel.setText(TextUtils.nullToEmpty(hint));
      iconLabel.setImage(hintIcon);
    }
    else {
      messageLabel.setText(TextUtils.nullToEmpty(message));
      iconLabel.setImage(null);
    }
  }

}
