/*
 * Toggle for showing ignored files, written through setIgnoredFiles; it is offered only when the
 * inherited check passes and isIndexAnchor is false.
 */
package norterex;

final class SettingToggleC extends ToggleAction3 {

	SettingToggleC(ViewOptions options, RepoContext repoContext, RepositoryTreeTable treeTable) {
		super(options, repoContext, treeTable);
	}

	@Override
	protected boolean canToggle(ViewOptions options) {
		return super.canToggle(options) && !options.isIndexAnchor();
	}

	@Override
	protected boolean isActive(ViewOptions options) {
		return options.isShowIgnored();
	}

	@Override
	protected void setActive(ViewOptions options, boolean on) {
		options.setIgnoredFiles(on);
	}
}
