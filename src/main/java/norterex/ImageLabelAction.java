/*
 * Deferred-image control that puts its image on a label, and on refresh shows the icon from
 * IconRegistry.getRefreshing13Icon.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.Nullable;

final class ImageLabelAction extends DeferredImageControl {

  final Label label;

  ImageLabelAction(Control control, Label widget) {
    super(control);

    this.label = widget;
  }

  @Override
  protected void setImage(@Nullable Image image) {
    label.setImage(image);
  }

  @Override
  public void refresh() {
    setImage(IconRegistry.getRefreshing13Icon());
  }
}
