package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Toolbar layouts and search history of a view.
 */
public interface ViewHolder {

	@NotNull
	ToolBarStructure getMainToolBar();

	@NotNull
	ToolBarStructure getSecondaryToolBar();

	@NotNull
	SearchHistory getSearchHistory();
}
