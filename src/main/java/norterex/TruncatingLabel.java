/*
 * Wraps a label that shows its full text as a tooltip only while the label is narrower than its
 * preferred width. The check reruns after each resize and each text change, and a null text shows
 * as empty.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TruncatingLabel {
  private final Label label;

  public TruncatingLabel(@NotNull Composite parent) {
    label = new Label(parent, 0);
    label.setText("...");
    Layouts.cachePreferredSize(label);

    label.addListener(SWT.Resize, event -> updateTooltip());
  }

  public Control getControl() {
    return label;
  }

  public void setText(@Nullable String s) {
    if (s == null) {
      s = "";
    }
    label.setText(s);
    updateTooltip();
  }

  private void updateTooltip() {
    Point defaultSize = Layouts.computeSizeDefault(label);
    // A label 80 pixels wide whose text needs 120 gets the tooltip; at 120 or wider the tooltip is
    // cleared.
    if (label.getSize().x < defaultSize.x) {
      // text is truncated, show it in full as tooltip
      label.setToolTipText(label.getText());
    } else {
      label.setToolTipText(null);
    }
  }
}
