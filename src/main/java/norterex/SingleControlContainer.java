/*
 * Focus container that hosts a RichContentPanel's scroll area inside a bordered frame. When built,
 * it collects the focusable controls: the first becomes the main focus target and the rest become
 * extra targets. It then forces an empty input so the panel starts in its cleared state.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class SingleControlContainer extends FocusGroupPanel {
  private Control control;
  private Set otherControls;
  final RichContentPanel panel;

  SingleControlContainer(RichContentPanel panel, String title, String id, FocusTracker tracker) {
    super(title, id, tracker);
    this.panel = panel;
  }

  @NotNull
  protected Composite buildContent(@NotNull Composite parent) {
    BorderPanel border = BorderPanel.create(parent);
    Composite frame = border.getFrame();
    Composite anchor = panel.createScrollArea(frame);
    List controls = DpiUtil.collectFocusable(anchor, true);
    Iterator iter = controls.iterator();
    // At least one focusable control must exist, or the assertion fails.
    Assertions.check(iter.hasNext());
    control = (Control) iter.next();
    otherControls = new HashSet();
    while (iter.hasNext()) {
      otherControls.add(iter.next());
    }
    // Forcing is needed because input is already null, and setInput would otherwise ignore null.
    this.panel.setInput(null, true);
    return border.layoutChild();
  }

  @Override
  protected Set focusComponents() {
    return Collections.singleton(control);
  }

  @Override
  protected Set extraFocusComponents() {
    // Valid only after buildContent has run; before that, otherControls is null.
    return Collections.unmodifiableSet(otherControls);
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite parent) {
    return buildContent(parent);
  }
}
