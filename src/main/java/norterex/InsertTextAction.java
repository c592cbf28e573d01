/*
 * Action that inserts fixed text at the selection of an ActionTextField. Afterwards it selects a
 * range given as offsets inside the inserted text, then refocuses the control.
 */
package norterex;

import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

class InsertTextAction extends UiAction {
  private final String text;
  private final int selectionStart;
  private final int selectionEnd;
  final ActionTextField owner;

  public InsertTextAction(ActionTextField owner, String caption, String text) {
    // With both offsets equal to text.length(), the caret ends up just after the inserted text and
    // nothing is selected.
    this(owner, caption, text, text.length(), text.length());
  }

  public InsertTextAction(ActionTextField owner, @NotNull String caption, @NotNull String text, int selectionStart, int selectionEnd) {
    super();
    this.owner = owner;
    // Both offsets must lie within the inserted text, and the start must not come after the end.
    Assertions.check(MathUtil.inRange(0L, selectionStart, text.length()));
    Assertions.check(MathUtil.inRange((long) selectionStart, (long) selectionEnd, (long) text.length()));
    setName(caption);
    setToolTip("");
    this.text = text;
    this.selectionStart = selectionStart;
    this.selectionEnd = selectionEnd;
  }

  @Override
  protected void executeAction() {
    // The owner's recorded focus state is restored before the selection is read, so the insertion
    // point comes from that state.
    owner.undoRecorder.restoreState();
    Text textControl = ((TextEntryField)owner.inputField).ensureTextControl();
    // offset is the start of the current selection, which is where insert() puts the text,
    // replacing any selected characters. For example, with the caret at 5, text "abc" and the
    // default offsets, the new selection is 8..8.
    int offset = textControl.getSelection().x;
    textControl.insert(text);
    textControl.setSelection(offset + selectionStart, offset + selectionEnd);
    DpiUtil.focusControlLater(textControl);
  }
}
