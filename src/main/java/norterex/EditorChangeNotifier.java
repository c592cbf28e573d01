/*
 * A CountedLock for a CheckableEditor. When its callback runs, reached from fireChanged through
 * tryRelease, every EditorListener registered on the editor is told of the change in the order it
 * was added.
 */
package norterex;

import java.util.Collection;

class EditorChangeNotifier extends CountedLock {
  // ***************************************************************************
  // ** Attributes
  // ***************************************************************************
  final CheckableEditor editor;

  // ***************************************************************************
  // ** Instantiation
  // ***************************************************************************
  EditorChangeNotifier(CheckableEditor editor) {
    this.editor = editor;
  }

  // ***************************************************************************
  // ** Overrides
  // ***************************************************************************
  @Override
  protected void runCallback() {
    // The list is created on the first addListener, so null means none were registered.
    if (editor.listeners == null) {
      return;
    }
    for (EditorListener listener : (Collection<EditorListener>) editor.listeners) {
      listener.editorChanged(editor);
    }
  }
}
