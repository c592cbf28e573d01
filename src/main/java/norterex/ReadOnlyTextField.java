/*
 * Form field that shows text in a bordered, read-only, multi-line Text with the "readOnly" skin
 * class; when Platform2.isMac() is true, the background is copied from the parent. The factory
 * methods can also set an initial value, a preferred width of one character, or both. Null text is
 * shown as empty, and the field always reports that it grabs horizontal space.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadOnlyTextField extends FormField {
  private final Text textControl;

  public static ReadOnlyTextField createReadOnlyText(@Nullable String caption, @NotNull Composite parent) {
    return new ReadOnlyTextField(caption, parent);
  }

  public static ReadOnlyTextField createReadOnlyTextWithValue(@Nullable String caption, String value, @NotNull Composite parent) {
    ReadOnlyTextField field = createReadOnlyText(caption, parent);
    field.setText(value);
    return field;
  }

  public static ReadOnlyTextField createReadOnlyTextWithStyle(@Nullable String caption, @NotNull Composite parent) {
    ReadOnlyTextField field = new ReadOnlyTextField(caption, parent);
    // This caches a preferred size measured from a single 'M', so text set later, including the
    // value passed to the "AndValue" factory, does not widen the preferred size.
    field.setWidthInChars(1);
    return field;
  }

  public static ReadOnlyTextField createReadOnlyTextWithStyleAndValue(@Nullable String caption, String value, @NotNull Composite parent) {
    // The width is set before the text, so the preferred size is cached while the control still
    // holds the short measuring string.
    ReadOnlyTextField field = createReadOnlyTextWithStyle(caption, parent);
    field.setText(value);
    return field;
  }

  protected ReadOnlyTextField(@Nullable String caption, @NotNull Composite parent) {
    super(caption, parent);
    textControl = WidgetFactory.createMultiLineTextWithStyle(parent, SWT.BORDER | SWT.READ_ONLY);
    ThemeHelper.setSkinClass("readOnly", textControl);
    attachEditor(this, textControl);
    if (Platform2.isMac()) {
      textControl.setBackground(parent.getBackground());
    }
  }

  @NotNull
  public final Text getTextControl() {
    return textControl;
  }

  @Override
  public boolean grabsHorizontalSpace() {
    return true;
  }

  public void setText(@Nullable String text) {
    // Null is mapped to an empty string before it reaches the Text control.
    if (text == null) {
      text = "";
    }
    TextFieldSupport.setTextAndSelect(text, textControl);
  }

  public void setWidthInChars(int width) {
    // For example, a width of 4 measures "MMMM"; the text that was showing before is then put
    // back.
    String token = textControl.getText();
    // measure the preferred size with a run of 'M' characters, then restore the text
    textControl.setText(TextUtils.padEnd(new StringBuffer(), width, 'M').toString());
    Layouts.cachePreferredSize(textControl);
    textControl.setText(token);
  }

  @Override
  @NotNull
  public Control getControl() {
    return getTextControl();
  }
}
