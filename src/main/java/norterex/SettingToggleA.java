/*
 * Toggle bound to the recursive view option; enabling and everything else come from ToggleAction3.
 */
package norterex;

final class SettingToggleA extends ToggleAction3 {

	SettingToggleA(ViewOptions options, RepoContext repoContext, RepositoryTreeTable treeTable) {
		super(options, repoContext, treeTable);
	}

	@Override
	protected boolean isActive(ViewOptions options) {
		return options.isRecursive();
	}

	@Override
	protected void setActive(ViewOptions options, boolean on) {
		options.setRecursive(on);
	}
}
