/*
 * Builds the widgets of an AbstractLabelledView and wires them back into the view's fields.
 * createExtraControl lays out a one-row header with a compare link, the view's header label and a
 * toolbar, and stores the toolbar factory in the view's helper. createControl puts the view's
 * content in a border frame, records it as the host composite and adds the context menu. It also
 * gives each focus control a paint listener that runs a deferred refresh, and focusComponents asks
 * the view for its pane texts.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

class LabelledPanel extends FocusGroupPanel {
  private final ForceCompareLink contentProvider;
  final AbstractLabelledView owner;

  LabelledPanel(AbstractLabelledView owner, String title, String text, FocusTracker tracker) {
    super(title, text, tracker);
    this.owner = owner;
    this.contentProvider = new ForceCompareLink(owner);
  }

  @Override
  @NotNull
  protected Control createExtraControl(@NotNull Composite composite) {
    if (composite == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    Composite c2 = WidgetFactory.createOutlinedComposite(composite);
    this.owner.helper = ToolbarFactory.forComposite(c2);
    GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(c2);
    // One fixed row; each control takes a scaled column, with margin columns between them.
    layoutHelper.addRowFixed();
    layoutHelper.placeWithFlags(this.contentProvider.createControl(c2),
        0, layoutHelper.addColumnScaled(), false, true, false, true);
    layoutHelper.addColumnMargin();
    layoutHelper.placeWithFlags(this.owner.getView().createHeaderLabel(c2),
        0, layoutHelper.addColumnScaled(), false, true, false, true);
    layoutHelper.addColumnMargin();
    layoutHelper.placeWithFlags(this.owner.helper.getControl(), 0, layoutHelper.addColumnScaled(), false, true, false, true);
    if (c2 == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return c2;
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite composite) {
    if (composite == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    BorderPanel border = BorderPanel.create(composite);
    // The frame must be empty before the view adds its content.
    Assertions.checkEquals(border.getFrame().getChildren().length, 0);
    this.owner.hostComposite = this.owner.createControl(border.getFrame(), this.contentProvider);
    this.owner.getView().addContextMenuProvider(this.owner.createOptions());
    // Runs on every paint but acts only after loadFile deferred, clearing the flag before
    // refreshing so each deferral triggers one refresh.
    Listener listener = (event) -> {
      if (!this.owner.pendingUpdate) {
        return;
      }

      this.owner.pendingUpdate = false;
      this.owner.refreshView(ScrollMode.PRESERVE);
    };

    // 9 = SWT.Paint
    for (Control focus : (Set<Control>) this.focusComponents()) {
      focus.addListener(9, listener);
    }

    Composite c = border.layoutChild();
    if (c == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return c;
  }

  @Override
  protected Set focusComponents() {
    HashSet set = new HashSet();
    // A new set on each call, filled by the view with both pane texts.
    this.owner.collectControls(set);
    return set;
  }
}
