/*
 * Toggle for showing assumed-unchanged entries; unlike the index-anchor toggles, it needs
 * isStyleAuto to be true besides the inherited check.
 */
package norterex;

final class SettingToggleF extends ToggleAction3 {

	SettingToggleF(ViewOptions options, RepoContext repoContext, RepositoryTreeTable treeTable) {
		super(options, repoContext, treeTable);
	}

	@Override
	protected boolean canToggle(ViewOptions options) {
		return super.canToggle(options) && options.isStyleAuto();
	}

	@Override
	protected boolean isActive(ViewOptions options) {
		return options.isShowUnchangedAssumed();
	}

	@Override
	protected void setActive(ViewOptions options, boolean on) {
		options.setShowUnchangedAssumed(on);
	}
}
