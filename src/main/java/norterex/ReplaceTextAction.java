/*
 * Menu action, labelled with the replacement text, that replaces a range in a StyledText and
 * places the caret just after the inserted text.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

final class ReplaceTextAction
  extends UiAction
{
  private final StyledText editor;
  private final int start;
  private final int end;
  private final String replacement;

  public ReplaceTextAction( @NotNull StyledText editor, int start, int end, String replacement ) {
    // The range must be non-empty; end is exclusive.
    Assertions.check( end > start );

    this.editor = editor;
    this.start = start;
    this.end = end;
    this.replacement = replacement;

    setName( replacement );
  }

  @Override
  protected void executeAction() {
    editor.replaceTextRange( start, end - start, replacement );
    // Example: start 10, end 14 and replacement "hello" remove four characters and leave the caret
    // at 15.
    editor.setCaretOffset( start + replacement.length() );
  }
}
