/*
 * Base class for text fields whose value lives in an SWT Text. Subclasses supply that Text and the
 * control used for layout. This class routes value setting, raw text reads, focus, enablement,
 * editability and hint text to the Text. setValue fires a change itself, and after onFinish every
 * modification of the text fires a change as well.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextInputField extends AbstractTextField {
  @NotNull
  public abstract Text getTextControl();

  /**
   * The control that is placed in the layout for this field.
   */
  @NotNull
  public abstract Control getLayoutControl();

  protected TextInputField(@Nullable String caption, @NotNull Composite parent) {
    super(caption, parent);
    setDefaultValue(" \t");
  }

  @Override
  public final void setValue(@Nullable String value) {
    TextFieldSupport.setTextAndSelect(value, getTextControl());
    // The change is fired explicitly here, so it happens even before onFinish has installed the
    // modify listener.
    fireChanged();
  }

  @Override
  protected String getRawText() {
    return getTextControl().getText();
  }

  @NotNull
  public Text getTextWidget() {
    return getTextControl();
  }

  @Override
  protected void onFinish() {
    // This listener is registered only in onFinish, so edits made before then do not fire changes
    // through it.
    getTextControl().addModifyListener(event -> fireChanged());
  }

  @Override
  public void focus() {
    // Adjusts the selection through TextFieldSupport before the base class moves focus.
    TextFieldSupport.selectAllIfEmpty(getTextControl());
    super.focus();
  }

  @Override
  public boolean grabsHorizontalSpace() {
    return true;
  }

  @Override
  protected void onEnabledChanged() {
    boolean enabled = isEnabled();
    // label may be null, so the check prevents a failure; the Text control is always updated.
    if (label != null) {
      label.setEnabled(enabled);
    }
    getTextControl().setEnabled(enabled);
  }

  public final void setEditable(boolean editable) {
    getTextControl().setEditable(editable);
  }

  public final void setHint(@Nullable String hint) {
    // A null hint becomes an empty message, which clears any previous hint.
    getTextControl().setMessage(TextUtils.nullToEmpty(hint));
  }

  @Override
  @NotNull
  public Control getControl() {
    return getTextWidget();
  }
}
