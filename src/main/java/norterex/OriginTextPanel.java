package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Header panel of the origin view: the file and commit of the origin that the view shows. It
 * rebuilds only when the shown origin changes.
 */
public class OriginTextPanel extends DetailPanel {
	private final BlameModel source;
	private Commit lastOrigin;

	public OriginTextPanel(
			@NotNull BlameModel source, @NotNull GravatarCache gravatarCache, @NotNull DateFormatSource dateFormatSource,
			PanelGroup panelState) {
		super(gravatarCache, dateFormatSource, panelState, "no origin selected");
		this.source = source;
	}

	@Override
	protected BlockSplit buildText(final TextAttributes attributes, final boolean force) {
		final ComparisonContext originLines = source.getOriginLines();
		final Commit origin = originLines != null ? originLines.getSource() : null;
		// Null tells the caller that nothing changed.
		if (!force && origin == lastOrigin) {
			return null;
		}
		lastOrigin = origin;

		attributes.setText("Origin");
		attributes.ensureTrailingNewlines(1);
		final GitCommitInfo info = origin != null ? origin.getCommitInfo() : null;
		if (info == null) {
			writeFileDetails(null, null, null, attributes);
			return new BlockSplit(null, null);
		}

		writeFileDetails(origin.getSourcedPath().getPath().toRelativeString(), info.getCommitId().getValue(),
		                 GitCommitInfo.getAuthorLabel(info), attributes);
		return new BlockSplit(info.getAuthorEmail(), TextSummary.summarizeLong(info.getMessage()));
	}
}
