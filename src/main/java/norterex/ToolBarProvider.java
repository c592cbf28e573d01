package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The configured tool bars of the project and log windows, per version control system, and the
 * saved filter history.
 */
public interface ToolBarProvider {

	@NotNull
	ToolBarStructure getGitProjectToolBar();

	@NotNull
	ToolBarStructure getGitLogToolBar();

	@NotNull
	ToolBarStructure getHgProjectToolBar();

	@NotNull
	ToolBarStructure getHgLogToolBar();

	@NotNull
	SearchHistory getFilterConfiguration();
}
