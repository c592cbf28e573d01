/*
 * Forwards each image from the DeferredImageControl base to the owning RefreshItem as its icon.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

class RefreshAnimator extends DeferredImageControl {
  final RefreshItem owner;

  RefreshAnimator(RefreshItem owner, Control control) {
    super(control);
    this.owner = owner;
  }

  @Override
  protected void setImage(@Nullable Image image) {
    this.owner.setIcon(image);
  }
}
