package norterex;

import java.io.IOException;

/**
 * Receives parser callbacks. Line numbers are 1-based, and an IOException thrown here stops
 * parsing.
 */
public interface PatchListener
{

  /**
   * Notification handler for line changes
   *
   * @param filename     Current file name
   * @param lineIndex    Line number, relative to the file's header
   * @param lineNumberA  Line number in document a
   * @param lineNumberB  Line number in document b
   * @param content      Line content
   * @throws IOException Can be used to cancel the patch receive process
   */
  void onLineText( UnixPath filename, int lineIndex, int lineNumberA, int lineNumberB, String content ) throws IOException;


  /**
   * Notification handler for line offsets at hunk headers.
   *
   * @param filename     Current file name
   * @param lineIndex    Line offset of the hunk in document a
   * @param lineNumbers  Number of lines of the hunk in document a
   * @param lineNumberB  Line offset of the hunk in document b
   * @param lineNumbersB Number of lines of the hunk in document b
   */
  public void onLineCounts( UnixPath filename, int lineIndex, int lineNumbers, int lineNumberB, int lineNumbersB );

}
