/*
 * Callback that LogEntryDateColumn passes to ResetExecutor. It holds the already formatted date
 * string and, when executed, sets that string as the cell text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TextRenderTask implements ResetCallback {
  final String text;
  final LogEntryDateColumn column;

  TextRenderTask(LogEntryDateColumn column, String text) {
    this.column = column;
    this.text = text;
  }

  @Override
  public void execute(@NotNull TextAttributes textAttributes) {
    if (textAttributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      textAttributes.setText(this.text);
    }
  }
}
