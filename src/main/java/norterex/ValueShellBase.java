/*
 * Dialog base for editing a value of type T, with two entry points. requestValue opens the dialog
 * with an optional starting value and reports the result to a consumer. setValue(value, runnable)
 * stores a value and runs the runnable on confirmation. populateShell shows the stored value, or
 * otherwise the pending one. On affirmation, the subclass's consumeValue produces the result, and
 * its callback stores it and completes the affirmation.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ValueShellBase<T> extends ValidatedDialog {
  T value;
  private T pendingValue;

  protected abstract void setValue(@NotNull T value);

  protected abstract void onReady();

  protected abstract void consumeValue(@Nullable T value, ObjectConsumer consumer);

  protected ValueShellBase(String caption, String message, String title, @NotNull DialogParent parent) {
    super(268437616, caption, message, parent);
    this.setTitle(title);
  }

  @Override
  protected void populateShell(@NotNull Shell shell) {
    super.populateShell(shell);
    // A value stored by setValue takes precedence over the pending value from requestValue.
    if (this.value != null) {
      this.setValue(this.value);
    } else if (this.pendingValue != null) {
      this.setValue(this.pendingValue);
    }

  }

  @Override
  protected void focusFirstControl() {
    this.onReady();
  }

  @Override
  protected void onAffirmation() {
    // Affirmation completes only when consumeValue calls the callback. The assertion allows a new
    // object only when value was null; otherwise the same object must come back.
    this.consumeValue(this.value, (newValue) -> {
      Assertions.check(this.value == null || newValue == this.value);
      this.value = (T)newValue;
      this.finishAffirmation();
    });
  }

  protected void finishAffirmation() {
    super.onAffirmation();
  }

  public final void requestValue(ObjectConsumer consumer) {
    this.requestValue((T)null, consumer);
  }

  public final void requestValue(@Nullable T pendingValue, ObjectConsumer consumer) {
    // The value field is not cleared here, so a value stored by an earlier setValue still wins in
    // populateShell.
    this.pendingValue = pendingValue;
    this.show(new ConsumeValueTask(this, consumer));
  }

  public final void setValue(@NotNull T value, Runnable runnable) {
    this.value = value;
    this.show(new RunValueTask(this, runnable));
  }
}
