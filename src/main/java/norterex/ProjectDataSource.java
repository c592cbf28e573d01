/*
 * Content provider that also supplies a file menu factory and index editor actions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ProjectDataSource extends ContentProvider3 {

  @NotNull
  FileMenuFactory getMenuFactory();

  @NotNull
  IndexEditorActions getEditorActions();

}
