/*
 * Toggle for showing skipped entries; it is usable only when ToggleAction3 allows it and
 * isIndexAnchor returns false.
 */
package norterex;

final class SettingToggleE extends ToggleAction3 {

	SettingToggleE(ViewOptions options, RepoContext repoContext, RepositoryTreeTable treeTable) {
		super(options, repoContext, treeTable);
	}

	@Override
	protected boolean canToggle(ViewOptions options) {
		return super.canToggle(options) && !options.isIndexAnchor();
	}

	@Override
	protected boolean isActive(ViewOptions options) {
		return options.isShowSkipped();
	}

	@Override
	protected void setActive(ViewOptions options, boolean on) {
		options.setSkipped(on);
	}
}
