package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Blame, in the log perspective: blames the file selected in the Files view at the selected
 * commit, in the blame perspective the user prefers. Enabled while a file is selected.
 */
class BlameActionLabel extends UiAction {
	private final BlameModel model;

	BlameActionLabel(@NotNull BlameViewPanel panel) {
		super("Blame");
		this.model = panel.getBlameModel();
		refreshEnabled();
		model.getEventBus().subscribe(changes -> refreshEnabled(), "model-data-changed");
	}

	@Override
	protected boolean canEnable() {
		return model.getCommitFile() != null;
	}

	@Override
	protected void executeAction() {
		final ConflictRegion file = model.getCommitFile();
		if (file == null) {
			return;
		}
		model.setBlameCommitLine(file.getCommit(), null, true);
		model.setViewMode(model.getShowBlame() ? AnnotationMode.blame : AnnotationMode.blameOrigin);
	}
}
