/*
 * Builds the right diff editor of a split panel and fills the hooks of DiffEditorBase from the
 * owning SplitPanel. Its header control comes from the panel owner's right-side factory, a
 * line-number ruler serves as its marker, and the panel's start-collapsed and resizable settings
 * decide the optional flag and the edge drawing.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class RightPane extends DiffEditorBase {
  final SplitPanel owner;

  RightPane(SplitPanel owner, String name, Composite parent, ChangeColors deleteListener, BackgroundProvider provider, NodeResolver2 orientation, ThemeColors2 settings) {
    super(name, parent, deleteListener, provider, orientation, settings);
    this.owner = owner;
    // After owner is set: create() calls createHeader, getOptionalFlag and the defaultDraw
    // methods, which read it.
    create();
  }

  @NotNull
  @Override
  protected MarkerControl createMarker(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    LineNumberRuler ruler = new LineNumberRuler(parent, this);
    if (ruler == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return ruler;
  }

  @Override
  protected Control createHeader(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return owner.owner.createRightControl(parent);
  }

  @Override
  protected Boolean getOptionalFlag() {
    // Yields true when the panel starts collapsed and null otherwise, the opposite of the left
    // pane's false.
    return owner.startCollapsed ? true : null;
  }

  @Override
  protected boolean defaultDrawTop() {
    // The top and bottom edges are drawn by default only when the panel is resizable.
    return owner.resizable;
  }

  @Override
  protected boolean defaultDrawBottom() {
    return owner.resizable;
  }
}
