/*
 * SWT listener for the history control: any event queues a CompareChangedRunnable through the
 * editor's runOnUi.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CompareEditorListener implements Listener {

  final CompareEditor editor;

  CompareEditorListener( CompareEditor editor ) {
    this.editor = editor;
  }

  @Override
  public void handleEvent( Event event ) {
    this.editor.runOnUi( new CompareChangedRunnable( this ) );
  }
}
