package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Blame (go deeper): moves the blame onto the file and commit of the selected origin, at the
 * origin's line. Enabled while an origin is selected.
 */
class ShowRevisionAction extends UiAction {
	private final BlameModel model;

	ShowRevisionAction(@NotNull BlameModel model) {
		super("Blame (go deeper)");
		this.model = model;
		refreshEnabled();
		model.getEventBus().subscribe(changes -> refreshEnabled(), "model-data-changed");
	}

	@Override
	protected boolean canEnable() {
		return model.getOriginPosition().isComplete();
	}

	@Override
	protected void executeAction() {
		final BlameLocation origin = model.getOriginPosition();
		model.setBlameCommitLine(origin.getPath(), origin.getLine(), false);
	}
}
