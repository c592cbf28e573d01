/*
 * Toggle for showing rename sources; it can be switched only when the inherited check allows it
 * and the options are not index-anchored.
 */
package norterex;

final class SettingToggleD extends ToggleAction3 {

	SettingToggleD(ViewOptions options, RepoContext repoContext, RepositoryTreeTable treeTable) {
		super(options, repoContext, treeTable);
	}

	@Override
	protected boolean canToggle(ViewOptions options) {
		return super.canToggle(options) && !options.isIndexAnchor();
	}

	@Override
	protected boolean isActive(ViewOptions options) {
		return options.isShowRenameSources();
	}

	@Override
	protected void setActive(ViewOptions options, boolean on) {
		options.setRenameSources(on);
	}
}
