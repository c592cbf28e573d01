/*
 * Provides the git project and log toolbar structures and the filter search history.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ViewHolder {

	@NotNull
	ToolBarStructure getGitProjectToolBar();

	@NotNull
	ToolBarStructure getGitLogToolBar();

	@NotNull
	SearchHistory getFilterConfiguration();
}
