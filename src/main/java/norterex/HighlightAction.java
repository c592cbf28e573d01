package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows or hides the line history view; the choice is kept in the preferences for the next blame
 * window.
 */
class HighlightAction extends UiAction {

	private final BlameModel model;
	private final BlamePreferences preferences;

	HighlightAction(@NotNull BlameModel model, @NotNull BlamePreferences preferences) {
		this.model = model;
		this.preferences = preferences;

		setSelectable(true);
		setSelected(model.getShowOrigins());

		// Keeps the check mark in step when the view is changed through any other control.
		model.getEventBus().subscribe(changed -> setSelected(model.getShowOrigins()), new String[] {"model-view-changed"});
	}

	@Override
	protected void executeAction() {
		final boolean visible = !model.getShowOrigins();
		model.setShowOrigins(visible);
		preferences.setLineHistoryVisible(visible);
	}
}
