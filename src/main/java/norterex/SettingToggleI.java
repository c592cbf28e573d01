/*
 * Toggle for showing staged entries; it is enabled only when ToggleAction3 permits it and the
 * options are not index-anchored.
 */
package norterex;

final class SettingToggleI extends ToggleAction3 {

	SettingToggleI(ViewOptions options, RepoContext repoContext, RepositoryTreeTable treeTable) {
		super(options, repoContext, treeTable);
	}

	@Override
	protected boolean canToggle(ViewOptions options) {
		return super.canToggle(options) && !options.isIndexAnchor();
	}

	@Override
	protected boolean isActive(ViewOptions options) {
		return options.isShowStaged();
	}

	@Override
	protected void setActive(ViewOptions options, boolean on) {
		options.setShowStaged(on);
	}
}
