/*
 * Formats annotated-commit labels for an annotate frame and overrides only the label text.
 */
package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Renders the labels of annotated commits.
 *
 */
class AnnotateTextRenderer extends AnnotateTextFormatter {
	final AnnotateFrame frame;

	AnnotateTextRenderer(AnnotateFrame frame, DateFormat format, boolean day, UnixPath path) {
		super(format, day, path);
		this.frame = frame;
	}

	@Override
	public String getLabel(@NotNull AnnotatedCommit commit) {
		if (commit == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			// The label is only the shortened commit id; the frame, date format, day flag and path
			// given to the constructor play no part in it.
			return ShortSha.shortenSource((TextSource2) commit.getId());
		}
	}
}
