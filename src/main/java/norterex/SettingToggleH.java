/*
 * Toggle for showing unchanged files, written through setUnchangedFiles; it can be switched only
 * if the inherited check passes and isIndexAnchor is false.
 */
package norterex;

final class SettingToggleH extends ToggleAction3 {

	SettingToggleH(ViewOptions options, RepoContext repoContext, RepositoryTreeTable treeTable) {
		super(options, repoContext, treeTable);
	}

	@Override
	protected boolean canToggle(ViewOptions options) {
		return super.canToggle(options) && !options.isIndexAnchor();
	}

	@Override
	protected boolean isActive(ViewOptions options) {
		return options.isShowUnchanged();
	}

	@Override
	protected void setActive(ViewOptions options, boolean on) {
		options.setUnchangedFiles(on);
	}
}
