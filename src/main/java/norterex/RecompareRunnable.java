/*
 * Reload recompare that keeps the scroll position; passes the editor's detector only after
 * CompareChangedRunnable has set edited, otherwise null.
 */
package norterex;

class RecompareRunnable implements Runnable {

  final CompareEditor editor;

  RecompareRunnable( CompareEditor editor ) {
    this.editor = editor;
  }

  @Override
  public void run() {
    this.editor.compareDocuments( this.editor.leftSide, this.editor.rightSide,
                                  this.editor.edited ? this.editor.document : null, ScrollMode.PRESERVE );
  }
}
