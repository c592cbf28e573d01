package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Switches the blame window to one perspective. Choosing one of the two blame perspectives also
 * remembers it as the preferred one; the origins perspective is refused with the model's message
 * while there is nothing to inspect.
 */
class ModeAction extends UiAction {

	private final AnnotationMode mode;
	private final BlameModel model;
	private final BlamePreferences preferences;
	private final DialogParent parent;

	ModeAction(@NotNull AnnotationMode mode, @NotNull BlameModel model, @NotNull BlamePreferences preferences, @NotNull DialogParent parent) {
		this.mode = mode;
		this.model = model;
		this.preferences = preferences;
		this.parent = parent;

		setSelectable(true);
		setSelected(model.getViewMode() == mode);

		// Keeps the check mark on the perspective the model shows, however it was changed.
		model.getEventBus().subscribe(changed -> setSelected(model.getViewMode() == mode), new String[] {"model-view-changed"});
	}

	@Override
	protected void executeAction() {
		if (mode == AnnotationMode.origins) {
			// The origins perspective would be left again at once, so the reason is shown instead.
			final BlockSplit message = model.getOriginsMessage(mode);
			if (message != null) {
				Dialogs.showMessageAsync("Origins Perspective", (String) message.getFirst(), null, false, parent);
				setSelected(false);
				return;
			}
		} else if (mode == AnnotationMode.blame || mode == AnnotationMode.blameOrigin) {
			final boolean simple = mode == AnnotationMode.blame;
			model.setShowBlame(simple);
			preferences.setPreferSimpleBlamePerspective(simple);
		}
		model.setViewMode(mode);
	}
}
