/*
 * Text input field backed by a search-style Text, either single- or multi-line, with a focus
 * listener installed. It offers a text limit, a visible width in characters, and a horizontal-grab
 * flag. The flag starts from the inherited value and can be changed later; every text access goes
 * through the final ensureTextControl.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextEntryField extends TextInputField {
  private final Text textControl;
  /**
   * Initialized from TextInputField's grabsHorizontalSpace, which returns true, so the field grabs
   * space until setGrabHorizontalSpace(false) is called.
   */
  private boolean grabHorizontalSpace = super.grabsHorizontalSpace();

  public static TextEntryField createSingleLine(@Nullable String caption, @NotNull Composite parent) {
    return new TextEntryField(caption, false, parent);
  }

  public static TextEntryField createMultiLine(@Nullable String caption, @NotNull Composite parent) {
    return new TextEntryField(caption, true, parent);
  }

  public TextEntryField(@Nullable String caption, boolean multiline, @NotNull Composite parent) {
    super(caption, parent);
    // Replaces the " \t" set by the TextInputField constructor with a value that also includes
    // carriage return and line feed.
    setDefaultValue(" \t\r\n");
    textControl = WidgetFactory.createSearchText(multiline, parent);

    attachEditor(this, textControl);

    TextFieldSupport.installFocusListener(textControl);
  }

  @Override
  @NotNull
  public Text getTextControl() {
    return ensureTextControl();
  }

  @Override
  @NotNull
  public final Control getLayoutControl() {
    return textControl;
  }

  @Override
  public boolean grabsHorizontalSpace() {
    return grabHorizontalSpace;
  }

  public final Text ensureTextControl() {
    getLayoutControl();
    return textControl;
  }

  public void setTextLimit(int textLimit) {
    ensureTextControl().setTextLimit(textLimit);
  }

  public void setVisibleLength(int length) {
    // A length of zero or less fails the assertion before any width is applied.
    Assertions.check(length > 0);
    DpiUtil.setTextWidthChars(length, ensureTextControl());
  }

  public void setGrabHorizontalSpace(boolean grab) {
    // Only layout code that reads grabsHorizontalSpace after this call sees the new value.
    grabHorizontalSpace = grab;
  }

  public void setSelection(int start, int end) {
    getTextControl().setSelection(start, end);
  }

  /**
   * True if the trimmed text is empty.
   */
  public boolean isEmpty() {
    return getTextOrNull() == null;
  }
}
