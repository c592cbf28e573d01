/*
 * Supplies the main and secondary toolbar structures and the search history, each declared
 * non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HgToolBarProvider {
  @NotNull
  ToolBarStructure getMainToolBar();

  @NotNull
  ToolBarStructure getSecondaryToolBar();

  @NotNull
  SearchHistory getSearchHistory();
}
