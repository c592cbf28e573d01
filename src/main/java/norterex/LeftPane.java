/*
 * Builds the left diff editor of a split panel and fills the hooks of DiffEditorBase from the
 * owning SplitPanel. Its header control comes from the panel's owner, a line-number ruler serves
 * as its marker, and the panel's start-collapsed and resizable settings decide the optional flag
 * and whether the top and bottom edges are drawn.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class LeftPane extends DiffEditorBase {
  final SplitPanel owner;

  LeftPane(SplitPanel owner, String name, Composite parent, ChangeColors deleteListener,
      BackgroundProvider provider, NodeResolver2 orientation, ThemeColors2 settings) {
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
    return owner.owner.createLeftControl(parent);
  }

  @Override
  protected Boolean getOptionalFlag() {
    // Yields false when the panel starts collapsed and null otherwise; in the same case the right
    // pane yields true.
    return owner.startCollapsed ? false : null;
  }

  @Override
  protected boolean defaultDrawTop() {
    // The top and bottom edges are drawn by default only when the panel is resizable, and the same
    // rule applies to the bottom edge.
    return owner.resizable;
  }

  @Override
  protected boolean defaultDrawBottom() {
    return owner.resizable;
  }
}
