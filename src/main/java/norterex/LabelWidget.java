/*
 * A CLabel-backed status-bar label whose text and image can be set directly on the SWT thread or
 * deferred from any caller. Deferred setters store pending values under the widget's lock and
 * request a throttled refresh. The refresh copies both pending values and applies them through the
 * direct setters. The direct setters also overwrite the pending values, so both paths share one
 * latest value per attribute. Tooltips go to a MultiLineTooltip when one was created, and to the
 * native tooltip otherwise.
 */
package norterex;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LabelWidget implements LabelHandle {
  private LabelWidget(@NotNull String defaultText, boolean withTooltip, int style, @Nullable Image defaultIcon,
      @NotNull Composite composite) {
    this.label = new CLabel(composite, style);
    this.label.setText(defaultText);
    this.label.setImage(defaultIcon);
    StatusBarService.applyFont(this.label);
    Layouts.cachePreferredSize(this.label);
    // The default text and icon are in place only while the preferred size is cached; the text is
    // then cleared, so the label starts empty.
    this.label.setText("");
    if (withTooltip) {
      this.tooltip = new MultiLineTooltip(this.label);
      // A tooltip flipped above the cursor keeps the label's default height clear.
      this.tooltip.setVerticalGap(Layouts.getSizeDefault(this.label).y);
    }

    this.refresher = new LabelUpdater(this, 100, false, this.label);
  }

  public static LabelWidget create(String defaultText, boolean tooltip, @NotNull Composite composite) {
    return new LabelWidget(defaultText, tooltip, 16777216, (Image) null, composite);
  }

  public static LabelWidget createWithImage(String defaultText, Image defaultIcon, @NotNull Composite composite) {
    return new LabelWidget(defaultText, true, 16384, defaultIcon, composite);
  }

  private final CLabel label;
  private final ThrottledTask refresher;
  @Nullable
  private MultiLineTooltip tooltip;
  private String pendingText;
  private Image pendingImage;

  @Override
  public Control getControl() {
    return this.label;
  }

  @Override
  public void setTextDeferred(String text) {
    synchronized (this) {
      this.pendingText = text;
    }

    this.refresher.request();
  }

  @Override
  public void setText(String text) {
    // refresh calls this method, so the throttled task has to run refresh on the SWT thread for
    // this check to pass.
    UiThread.checkSwtThread();
    // The pending text is updated too so a later throttled refresh does not bring back an older
    // deferred text.
    synchronized (this) {
      this.pendingText = text;
    }

    if (this.label.isDisposed()) {
      return;
    }

    this.label.setText(text);
  }

  @Override
  public void setToolTip(@Nullable String toolTip) {
    // Tooltip updates run through UiThread.syncExecUnlessDisposed with the label, so this method
    // can be called without first switching to the SWT thread.
    UiThread.syncExecUnlessDisposed(() -> {
      if (this.tooltip != null) {
        this.tooltip.setText(toolTip);
      } else {
        this.label.setToolTipText(toolTip);
      }
    }, this.label);
  }

  @Override
  public void setTooltipSource(@Nullable StyledTextBuilder source) {
    UiThread.syncExecUnlessDisposed(() -> {
      if (this.tooltip != null) {
        this.tooltip.setContent(source);
      } else {
        // Without a rich tooltip, the styled source is flattened to plain text, and a null source
        // passes null to clear the native tooltip.
        this.label.setToolTipText(source != null ? source.toPlainText() : null);
      }
    }, this.label);
  }

  @Override
  public void setImageDeferred(Image image) {
    synchronized (this) {
      this.pendingImage = image;
    }

    this.refresher.request();
  }

  @Override
  public void setImage(Image image) {
    UiThread.checkSwtThread();
    synchronized (this) {
      this.pendingImage = image;
    }

    if (this.label.isDisposed()) {
      return;
    }

    this.label.setImage(image);
  }

  final void refresh() {
    // Both pending values are copied in one locked block, so the text and the image come from the
    // same moment. Applying them through setText and setImage stores the same values again, which
    // changes nothing.
    if (this.label.isDisposed()) {
      return;
    }

    String text;
    Image image;
    synchronized (this) {
      text = this.pendingText;
      image = this.pendingImage;
    }

    setText(text);
    setImage(image);
  }
}
