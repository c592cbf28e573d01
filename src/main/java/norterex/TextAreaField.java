/*
 * Text input field backed by a Text built with multi-line and wrap options; the wrap option
 * defaults to true. The same control is used both for layout and for text access, and its
 * preferred size can be set directly.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextAreaField extends TextInputField {
  private final Text textControl;

  public TextAreaField(@Nullable String caption, boolean multiline, @NotNull Composite parent) {
    this(caption, multiline, true, parent);
  }

  public TextAreaField(@Nullable String caption, boolean multiline, boolean wrap, @NotNull Composite parent) {
    super(caption, parent);
    textControl = WidgetFactory.createTextWithOptions(multiline, wrap, parent);

    attachEditor(this, textControl);

    // Replaces the " \t" that TextInputField's constructor set with a value that also includes
    // carriage return and line feed.
    setDefaultValue(" \t\r\n");
  }

  @Override
  @NotNull
  public final Control getLayoutControl() {
    return textControl;
  }

  @Override
  @NotNull
  public Text getTextControl() {
    return textControl;
  }

  public void setPreferredSize(@NotNull Point size) {
    Layouts.setPreferredSize(textControl, size);
  }
}
