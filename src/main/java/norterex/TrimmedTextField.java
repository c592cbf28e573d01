/*
 * Single-line text field that can stand for a pending value that is not shown as text.
 * setPendingValue stores that value and fills the field with a run of blanks. getValue returns the
 * pending value while the field has no text, and the required text otherwise. An optional verify
 * listener strips surrounding whitespace from inserted text of two or more characters, but lets
 * the blank placeholder through unchanged.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public final class TrimmedTextField extends TextInputField {
  private final Text textControl;
  private String pendingValue;

  public TrimmedTextField(String caption, @NotNull Composite parent) {
    super(caption, parent);
    setDefaultValue(" \t\r\n");
    textControl = new Text(parent, 4196352);

    attachEditor(this, textControl);

    TextFieldSupport.installFocusListener(textControl);
    getTextWidget();
  }

  @Override
  @NotNull
  public Control getLayoutControl() {
    return textControl;
  }

  @Override
  @NotNull
  public Text getTextControl() {
    return textControl;
  }

  @Override
  protected String getRawText() {
    return textControl.getText();
  }

  public String getValue() {
    // While only the placeholder is showing, the stored pending value is returned; once the user
    // types real text, that text wins.
    if (hasNoText()) {
      return pendingValue;
    }
    return getRequiredText();
  }

  public void setPendingValue(String value) {
    pendingValue = value;
    resetToBlank();
  }

  public boolean hasNoText() {
    if (getTextOrNull() != null) {
      return false;
    }
    // No text means getTextOrNull gives null and the raw text is made only of spaces, as with the
    // placeholder written by resetToBlank.
    return TextUtils.isAllChar(textControl.getText(), ' ');
  }

  public void setVisibleLength(int length) {
    DpiUtil.setTextWidthChars(length, textControl);
  }

  // blank placeholder text that stands for the pending value
  public void resetToBlank() {
    setValue("         ");
  }

  public void addTrimListener() {
    textControl.addListener(SWT.Verify, event -> {
      // Single characters pass untouched, so a typed space is kept, and so does the exact
      // placeholder, so resetToBlank still works. For example, pasting "  abc\n" inserts "abc".
      if (event.text == null || event.text.length() < 2 || Objects.equals(event.text, "         ")) {
        return;
      }
      event.text = TextUtils.stripChars(event.text, "\r\n\t ", true, true);
    });
  }

}
