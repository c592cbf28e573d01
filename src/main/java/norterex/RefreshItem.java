/*
 * Menu action that scrolls its preview to the current line and shows refresh progress. A selection
 * in the context model switches it into a refreshing state, with an animated icon and a progress
 * tooltip. When the selection is gone, the idle icon and tooltip come back. The animator is
 * created the first time the refresh icon is set, and that icon is kept as the idle image.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

final class RefreshItem extends ContextAction {
  private final ComparePreview source;
  private DeferredImageControl animator;
  private Image idleImage;
  /**
   * Last tooltip set from outside, restored when refreshing ends.
   */
  private String idleText;

  public RefreshItem(@NotNull ChangeFilterModel model, ComparePreview source) {
    super(model);
    if (model == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.source = source;
    this.register();
  }

  protected boolean isActive(@NotNull ChangeFilterModel model) {
    if (model == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      return model.canSelect();
    }
  }

  protected void onItemSelected(@NotNull ChangeFilterModel model) {
    if (model == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.source.scrollToCurrentLine();
    }
  }

  @Override
  public void contextChanged() {
    super.contextChanged();
    // A non-null selection in the context means refreshing is under way.
    this.setRefreshing(((ChangeFilterModel)this.getContext()).getSelection() != null);
  }

  @Override
  public void setIcon(Image image) {
    super.setIcon(image);
    // Only the first setting of the refresh icon creates the animator; later frame images from
    // RefreshAnimator find it already present.
    if (this.animator == null && image != null && image == CompareIcons.getRefreshIcon()) {
      this.idleImage = image;
      this.animator = new RefreshAnimator(this, this.source.getControl());
    }

  }

  @Override
  public void setToolTip(String text) {
    this.idleText = text;
    super.setToolTip(text);
  }

  private synchronized void setRefreshing(boolean refreshing) {
    if (refreshing) {
      if (this.animator != null) {
        this.animator.setRefreshing(true);
      }

      // Calling super leaves idleText holding the normal tooltip.
      super.setToolTip(DialogStrings.appendEllipsis("Refreshing"));
    } else {
      if (this.animator != null && this.idleImage != null) {
        this.animator.setRefreshing(false);
        super.setIcon(this.idleImage);
      }

      // Falls back to "Refresh" when no tooltip was ever set.
      super.setToolTip(this.idleText != null ? this.idleText : "Refresh");
    }

  }

  @Override
  protected void performOn(@NotNull Object object) {
    if (object == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.onItemSelected((ChangeFilterModel)object);
    }
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object object) {
    if (object == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      return this.isActive((ChangeFilterModel)object);
    }
  }
}
