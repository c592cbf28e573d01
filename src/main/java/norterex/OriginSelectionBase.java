/*
 * Renders a commit detail block for whatever commit the subclass's findCandidate picks from a diff
 * view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for detail panels showing the details of the commit found for a diff view.
 */
abstract class OriginSelectionBase extends DetailPanel {

	private final String name;
	private final AbstractDiffView origin;


	protected abstract @Nullable Commit findCandidate (final @NotNull AbstractDiffView origin);


	public OriginSelectionBase (final @NotNull String name, final @NotNull AbstractDiffView origin, final @NotNull GravatarCache gravatars, final @NotNull DateFormatSource formatSource, final @NotNull PanelGroup group, final @NotNull String description) {

		super(gravatars, formatSource, group, description);

		this.name = name;
		this.origin = origin;
	}


	@Override
	protected BlockSplit buildText (final @NotNull TextAttributes attributes, final boolean formatToggled) {

		final TextSource2 model = origin.getModel();
		final Commit candidate = findCandidate(origin);
		final String summary;
		final String message;
		// Without a model the heading is skipped and only empty file details are written; without
		// a candidate the name heading still appears above empty details.
		if (model == null) {
			writeFileDetails(null, null, null, attributes);
			summary = null;
			message = null;
		} else if (candidate == null) {
			attributes.setText(name);
			attributes.ensureTrailingNewlines(1);
			writeFileDetails(null, null, null, attributes);
			summary = null;
			message = null;
		} else {
			attributes.setText(name);
			attributes.ensureTrailingNewlines(1);

			final GitCommitInfo info = candidate.getCommitInfo();

			// Details come from the candidate: its relative path string, the commit id value and
			// the author label.
			writeFileDetails(candidate.getSourcedPath().getPath().toRelativeString(), info.getCommitId().getValue(), GitCommitInfo.getAuthorLabel(info), attributes);
			// BlockSplit receives the full commit message first and its summarizeLong form second;
			// both are null in the two earlier branches.
			summary = info.getMessage();
			message = TextSummary.summarizeLong(info.getMessage());
		}

		return new BlockSplit(summary, message);
	}
}
