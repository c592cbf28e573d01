/*
 * Builds the text of a detail panel showing which file and commit the current blame selection
 * resolves to. It rebuilds only when forced or when the selection or the in-progress flag has
 * changed since the last build. setInProgress records the flag and asks the panel to refresh, so
 * the next build picks up the change.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class BlameTask extends DetailPanel {
	private final BlameModel source;
	private BlameLocation lastSelection;
	private boolean lastInProgress;
	private boolean inProgress;

	public BlameTask(
			@NotNull BlameModel source, @NotNull GravatarCache gravatarCache, @NotNull DateFormatSource dateFormatSource,
			PanelGroup panelState) {
		super(gravatarCache, dateFormatSource, panelState, "no file selected");
		this.source = source;
	}

	@Override
	protected BlockSplit buildText(final TextAttributes attributes, final boolean force) {
		final BlameLocation blameLocation = source.getBlameLinePosition();
		final Node2 blameSource = source.getBlameSource();
		final SourcedPath blamePath = blameLocation.getPath();
		final DockTreeNode blameFile = blamePath != null ? blameSource == null ? null : blameSource.find(blamePath) : null;
		// A selection whose path cannot be resolved in the blame source is stored as null, so it
		// compares equal to having no selection and does not trigger a rebuild on its own.
		final BlameLocation lastSelection = blameFile != null ? blameLocation : null;
		// nothing to rebuild unless forced or selection/progress state changed
		if (!force && Objects.equals(lastSelection, this.lastSelection) && inProgress == lastInProgress) {
			return null;
		}
		this.lastSelection = lastSelection;
		lastInProgress = inProgress;

		String filename, hash = null, author = null, message = null, email = null;
		// The header uses the flag just recorded in lastInProgress, which now matches the live
		// field.
		attributes.setText("Blame " + (lastInProgress ? "(" + DialogStrings.appendEllipsis("in progress") + ")" : "for"));

		attributes.ensureTrailingNewlines(1);
		if (blameFile == null) {
			filename = null;
			writeFileDetails(null, null, null, attributes);
		}
		else {
			final GitCommitInfo info = blameFile.getModel().getCommitInfo();
			filename = blamePath.getPath().toRelativeString();
			hash = info.getCommitId().getValue();
			author = GitCommitInfo.getAuthorLabel(info);
			email = info.getAuthorEmail();
			message = TextSummary.summarizeLong(info.getMessage());
			writeFileDetails(filename, hash, author, attributes);
		}

		// Email and message stay null when no file resolved, so the second block is empty in that
		// case.
		return new BlockSplit(email, message);
	}

	public void setInProgress(final boolean inProgress) {
		this.inProgress = inProgress;
		refreshHeight();
	}

}
