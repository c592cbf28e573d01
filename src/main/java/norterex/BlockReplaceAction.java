/*
 * Runnable that copies a run of left-panel lines over a run of right-panel lines. It records both
 * panels' modification counts at construction, so it only acts while neither document has changed.
 * Line numbers are turned into text positions only when it runs.
 */
package norterex;

class BlockReplaceAction implements Runnable {

  private final int startOffset;
  /**
   * This is a line count and must be positive; the menus read it to choose the plural label.
   */
  final int length;
  private final int targetOffset;
  private final int targetLength;
  private final AbstractHistoryPanel leftDoc;
  private final AbstractHistoryPanel rightDoc;
  private final long leftVersion;
  private final long rightVersion;

  public BlockReplaceAction(int startOffset, int length, AbstractHistoryPanel leftDoc, int targetOffset, int targetLength, AbstractHistoryPanel rightDoc) {
    Assertions.check(length > 0);
    this.startOffset = startOffset;
    this.length = length;
    this.targetOffset = targetOffset;
    this.targetLength = targetLength;
    this.leftDoc = leftDoc;
    this.rightDoc = rightDoc;
    this.leftVersion = leftDoc.getModCount();
    this.rightVersion = rightDoc.getModCount();
  }

  // Does nothing if either document changed since the action was created.
  @Override
  public void run() {
    if (this.leftVersion != this.leftDoc.getModCount() || this.rightVersion != this.rightDoc.getModCount()) {
      return;
    }
    // getLineLength turns the start and end line numbers into left-panel positions; that range is
    // selected and its text becomes the replacement.
    int lineStart = this.leftDoc.getLineLength(this.startOffset);
    int endPos = this.leftDoc.getLineLength(this.startOffset + this.length);
    this.leftDoc.setSelectionRange(lineStart, endPos);
    String replacement = this.leftDoc.getSelectionText();
    // When the run ends at the left panel's line count, a newline is appended to the replacement.
    if (this.startOffset + this.length == this.leftDoc.getLineCount()) {
      replacement += '\n';
    }
    int targetStart = this.rightDoc.getLineLength(this.targetOffset);
    int targetEndLen = 0;
    // A targetLength of 0 inserts at targetStart without removing any text.
    if (this.targetLength > 0) {
      targetEndLen = this.rightDoc.getLineLength(this.targetOffset + this.targetLength) - targetStart;
    }
    this.rightDoc.replaceText(targetStart, targetEndLen, replacement);
  }
}
