package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LabelledDecorator implements ControlDecorator {
  /**
   * Pass-through decorator that wraps nothing.
   */
  public static final ControlDecorator DEFAULT = new NoOpDecorator();

  Composite container;
  Label label;

 // create an outlined composite for the label to hang on to.
  @Override
  @NotNull
  public Composite wrapContainer(@NotNull Composite container) {
    // Must run before wrapControl and setLabelText, since both rely on the container and label set
    // here.
    this.container = WidgetFactory.createOutlinedComposite(container);
    this.container.setLayout(new LabelledLayout(this));
    // The label is created first so it becomes child 0, as LabelledLayout asserts. The field
    // control must be the only other child.
    label = createLabel(this.container);
    label.setVisible(false);
    return this.container;
  }

  /**
   * Just re-use the control created by {@link WidgetFactory#createOutlinedComposite(org.eclipse.swt.widgets.Composite)}.
   * Control layout is handed over to {@link LabelledLayout}
   */
  @Override
  @NotNull
  public Control wrapControl(@NotNull Control control) {
    // The passed control is ignored and the whole container stands in for it.
    return container;
  }

  // create a small info label
  public static Label createLabel(Composite parent) {
    return WidgetFactory.createImageLabel(IconRegistry.getInfoSmallIcon(), parent);
  }

  /**
   * Non-null text shows the label with that tooltip. Null hides it and clears the tooltip. A
   * relayout happens only when visibility changes.
   */
  public void setLabelText(@Nullable String text) {
    if (text != null) {
      label.setToolTipText(text);
      if (label.getVisible()) {
        return;
      }
      label.setVisible(true);
    } else {
      if (!label.getVisible()) {
        return;
      }
      label.setVisible(false);
      label.setToolTipText(null);
    }
    container.layout();
  }
}
