/*
 * Callback that EditorChangeNotifier invokes with the editor that changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface EditorListener {
  void editorChanged(@NotNull CheckableEditor editor);
}
