/*
 * Builds a horizontal status bar inside an outlined composite laid out as a single row of columns.
 * Each add method creates a widget as a child of that composite and passes it to place, which
 * appends columns from left to right. It adds a vertical separator before each item after the
 * first that asks for one, optional fixed spacing columns, and a growing or fixed column for the
 * item itself. Items appear in the order the add methods are called, and setBottomSpacing appends
 * the closing margin column.
 */
package norterex;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatusBarService {
  public StatusBarService(@NotNull Composite composite) {
    this.parent = WidgetFactory.createOutlinedComposite(composite);
    this.layout = GridLayoutHelper.createGrid(this.parent);
    this.layout.addRowGrow(20);
    // The leading column width comes from the left edge of the default frame insets.
    this.layout.addColumnScaled(Margins.getDefault().getFrameInsets().left);
  }

  private final GridLayoutHelper layout;
  private final Composite parent;
  private boolean hasItems;

  @NotNull
  public Composite getParent() {
    return this.parent;
  }

  @NotNull
  public Control setBottomSpacing() {
    // The trailing margin is the right frame inset, except on a Mac older than 10.7, where a fixed
    // 15 is used.
    if (!Platform2.isMac() || Platform2.isMac10_7OrLater())
      this.layout.addColumnScaled(Margins.getDefault().getFrameInsets().right);
    else {
      this.layout.addColumnScaled(15);
    }

    return this.parent;
  }

  @NotNull
  public ValueHandle addTextLabel(String defaultText) {
    AsyncLabel label = new AsyncLabel(defaultText, this.parent);
    // Text labels fill their column, so they take the spare width, and they get a separator.
    place(label.getControl(), true, true, 0, 0);
    return label;
  }

  @NotNull
  public LabelHandle addLabel(String text) {
    return addLabelWithTooltip(text, (String) null);
  }

  @NotNull
  public LabelHandle addLabelWithTooltip(String text, @Nullable String tooltip) {
    LabelHandle label = LabelWidget.create(text, false, this.parent);
    // On LabelWidget this tooltip goes through syncExecUnlessDisposed, so a null tooltip clears
    // the native tooltip text.
    label.setToolTip(tooltip);
    place(label.getControl(), false, true, 0, 0);
    return label;
  }

  @NotNull
  public LabelHandle addLabelWithImage(String text, Image icon) {
    LabelWidget label = LabelWidget.createWithImage(text, icon, this.parent);
    label.setToolTip("");
    place(label.getControl(), false, true, 0, 0);
    return label;
  }

  @NotNull
  public VisibilityHandle addLink(@NotNull String text, @NotNull Listener listener) {
    Link link = new Link(this.parent, 0);
    DpiUtil.initLinkForeground(link);
    // Wrapping the whole text in an anchor makes all of it the clickable part of the SWT Link.
    link.setText("<a>" + text + "</a>");
    Layouts.cachePreferredSize(link);
    link.setVisible(false);
    // 13: selection event
    link.addListener(13, listener);
    applyFont(link);
    // Links and clickable images get 4 units of spacing on each side.
    place(link, false, true, 4, 4);
    LinkHandle handle = new LinkHandle(this, link);
    return handle;
  }

  @NotNull
  public StatusBarItem addClickableImage(@NotNull Image image, @NotNull SelectionListener listener) {
    Label label = new Label(this.parent, 0);
    label.setImage(image);
    label.addMouseListener(new SelectionMouseAdapter(this, listener));
    StatusBarItem item = new ImageLabelHandle(this, label);
    place(item.getControl(), false, true, 4, 4);
    return item;
  }

  @NotNull
  public ProgressHandle addProgress(ProgressHandle progress) {
    // The handle's control must be a direct child of getParent(), or the assertion in place fails.
    // Progress is placed without a separator and in a fixed-width column.
    place(progress.getControl(), false, false, 0, 0);
    return progress;
  }

  public void addSpacer() {
    // An empty label in a growing column with no separator, which takes spare width between the
    // items around it.
    place(new Label(this.parent, 0), true, false, 0, 0);
  }

  private void place(Control control, boolean fill, boolean separator, int leftSpacing, int rightSpacing) {
    Assertions.check(control.getParent() == this.parent);
    // A separator is added only when an item is already placed and the new item asks for one, so
    // the first item never gets one. For example, addTextLabel, addLink, addSpacer, addProgress
    // gives: text, separator, 4, link, 4, spacer, progress.
    if (this.hasItems && separator) {
      // vertical separator line between items
      Label separatorLabel = new Label(this.parent, 16777730);
      // A 1x1 preferred size keeps the separator column as narrow as the line itself.
      Layouts.storePreferredSize(separatorLabel, new Point(1, 1));
      this.layout.place(separatorLabel, 0, this.layout.addColumnScaled());
    }

    if (leftSpacing > 0) {
      this.layout.addColumnScaled(leftSpacing);
    }

    this.layout.placeWithFlags(control, 0, fill ? this.layout.addColumnGrow() : this.layout.addColumnScaled(), false, true,
            false, true);
    if (rightSpacing > 0) {
      this.layout.addColumnScaled(rightSpacing);
    }

    this.hasItems = true;
  }

  public static ProgressHandle createProgress(Composite composite) {
    return new ProgressWidget(composite);
  }

  public static void applyFont(Control label) {
    // The small font is applied only on a Mac; elsewhere the control keeps its default font.
    if (Platform2.isMac())
      label.setFont(UiThread.getEventQueue().getSmallFont());
  }
}
