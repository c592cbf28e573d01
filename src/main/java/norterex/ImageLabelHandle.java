/*
 * Wraps a plain SWT label as a status-bar item whose image and tooltip can be changed later.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

class ImageLabelHandle implements StatusBarItem {
  ImageLabelHandle(StatusBarService builder, Label label) { this.builder = builder; this.label = label; }
  final StatusBarService builder; final Label label;

  @Override
  public void setImage(@NotNull Image image) {
    // Both setters return silently once the label is disposed, so calls that arrive after the bar
    // is torn down never touch a dead widget.
    if (this.label.isDisposed()) {
      return;
    }

    this.label.setImage(image);
  }

  @Override
  public void setToolTip(@NotNull String toolTip) {
    if (this.label.isDisposed()) {
      return;
    }

    this.label.setToolTipText(toolTip);
  }

  @Override
  public Control getControl() {
    return this.label;
  }
}
