/*
 * Recompare triggered by the history control: marks the editor edited, clears force-text, and
 * recompares both sides without a binary detector, scrolling to the first change.
 */
package norterex;

class CompareChangedRunnable implements Runnable {

  final CompareEditorListener listener;

  CompareChangedRunnable( CompareEditorListener listener ) {
    this.listener = listener;
  }

  @Override
  public void run() {
    this.listener.editor.edited = true;
    this.listener.editor.history.setForceText( false );
    this.listener.editor.compareDocuments( this.listener.editor.leftSide,
                                           this.listener.editor.rightSide,
                                           ( BinaryFileDetector )null, ScrollMode.TO_FIRST_CHANGE );
  }
}
