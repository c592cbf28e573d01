/*
 * Selectable action whose checked state mirrors the model's ignore-case flag and is resynced on
 * every model-options-changed event.
 */
package norterex;

class ShowDiffToggle extends UiAction {

	private final BlameModel model;
	private final BlamePreferences diffOptions;


	public ShowDiffToggle (final BlameModel model, final BlamePreferences diffOptions) {

		this.model = model;
		this.diffOptions = diffOptions;

		setSelectable(true);
		setSelected(model.getIgnoreCase());

		model.getEventBus().subscribe(modelOptionsChanged -> setSelected(model.getIgnoreCase()), new String[] {"model-options-changed"});
	}


	@Override
	protected void executeAction () {

		// The inverted flag goes both to the model and to the extend-line-to-block preference, so
		// both receive the same value.
		final boolean showDiff =  !model.getIgnoreCase();
		model.setIgnoreCase(showDiff);
		diffOptions.setExtendLineToBlock(showDiff);
	}
}
