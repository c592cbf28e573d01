/*
 * Selectable action whose checked state mirrors the model's ignore-whitespace flag and is resynced
 * on each model-options-changed event.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToggleModelOption extends UiAction {

	private final BlameModel model;
	private final BlamePreferences diffOptions;


	public ToggleModelOption (final @NotNull BlameModel model, final @NotNull BlamePreferences diffOptions) {

		this.model = model;
		this.diffOptions = diffOptions;

		setSelectable(true);
		setSelected(model.getIgnoreWhitespace());

		model.getEventBus().subscribe(modelOptionsChanged -> setSelected(model.getIgnoreWhitespace()), new String[] {"model-options-changed"});
	}


	@Override
	protected void executeAction () {

		// The inverted flag goes both to the model and to the follow-renames preference, so the
		// two always receive the same value.
		final boolean onOff = !model.getIgnoreWhitespace();

		model.setIgnoreWhitespace(onOff);
		diffOptions.setFollowRenames(onOff);
	}
}
