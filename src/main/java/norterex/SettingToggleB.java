/*
 * Toggle bound to the from-submodules view option; isActive reads and setActive writes this single
 * flag.
 */
package norterex;

final class SettingToggleB extends ToggleAction3 {

	SettingToggleB(ViewOptions options, RepoContext repoContext, RepositoryTreeTable treeTable) {
		super(options, repoContext, treeTable);
	}

	@Override
	protected boolean isActive(ViewOptions options) {
		return options.isFromSubmodules();
	}

	@Override
	protected void setActive(ViewOptions options, boolean on) {
		options.setFromSubmodules(on);
	}
}
