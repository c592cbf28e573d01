/*
 * Host contract that joins search state and editor group management and adds access to the task
 * settings and a diff title formatter.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public interface PaneHost extends SearchStateProvider, EditorGroupManager {
  @Override
  ColorScheme2 createWidget(Display display);

  TaskContext getSettings();

  @NotNull
  DiffTitleFormatter getTitleFormatter();
}
