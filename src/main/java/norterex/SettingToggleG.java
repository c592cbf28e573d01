/*
 * Toggle for showing unversioned files, written through setUnversionedFiles; it is disabled
 * whenever isIndexAnchor is true or the inherited check fails.
 */
package norterex;

final class SettingToggleG extends ToggleAction3 {

	SettingToggleG(ViewOptions options, RepoContext repoContext, RepositoryTreeTable treeTable) {
		super(options, repoContext, treeTable);
	}

	@Override
	protected boolean canToggle(ViewOptions options) {
		return super.canToggle(options) && !options.isIndexAnchor();
	}

	@Override
	protected boolean isActive(ViewOptions options) {
		return options.isShowUnversioned();
	}

	@Override
	protected void setActive(ViewOptions options, boolean on) {
		options.setUnversionedFiles(on);
	}
}
