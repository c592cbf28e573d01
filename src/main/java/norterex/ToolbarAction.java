package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows or hides the blame window's toolbar; the choice is kept in the layout preferences.
 */
class ToolbarAction extends UiAction {

	private final BlameViewBase toolbar;
	private final LayoutPreferences preferences;

	ToolbarAction(@NotNull BlameViewBase toolbar, @NotNull LayoutPreferences preferences) {
		this.toolbar = toolbar;
		this.preferences = preferences;

		setSelectable(true);
		setSelected(preferences.isShowToolbar());
	}

	@Override
	protected void executeAction() {
		final boolean visible = !preferences.isShowToolbar();
		preferences.setShowToolbar(visible);
		setSelected(visible);

		// Before createControl has run there is no toolbar yet; it then starts from the preference.
		final ToolbarFactory tabFolder = toolbar.getTabFolder();
		if (tabFolder != null) {
			tabFolder.setControlVisible(visible);
		}
	}
}
