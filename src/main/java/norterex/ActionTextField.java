/*
 * Wraps a single-line TextEntryField in a ValidatedField whose menu button uses the given
 * shortcut. It also keeps a TextFocusState on that field's Text, which each InsertTextAction
 * created here restores before it inserts text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class ActionTextField extends ValidatedField {
  final TextFocusState undoRecorder;

  public ActionTextField(String caption, @NotNull String shortcut, @NotNull Composite parent) {
    this(new TextEntryField(caption, false, parent), shortcut, parent);
  }

  /**
   * The delegate comes in as a parameter so that the same TextEntryField can be passed to super()
   * and then used to build the TextFocusState on its Text control.
   */
  private ActionTextField(TextEntryField delegate, @NotNull String shortcut, @NotNull Composite parent) {
    super(delegate, shortcut, parent);
    undoRecorder = new TextFocusState(delegate.ensureTextControl());
  }

  /**
   * The returned action inserts the text and leaves the caret right after it.
   */
  public UiAction createInsertion(String caption, String text) {
    return new InsertTextAction(this, caption, text);
  }

}
