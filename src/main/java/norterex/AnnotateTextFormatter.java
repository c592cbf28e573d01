/*
 * Builds text that describes an annotated commit. getTooltipText returns a one-line summary, and
 * fillTooltip writes a multi-section styled tooltip into a TextAttributes. getLabel is left to
 * subclasses through AnnotateTextProvider. describeCommit wraps it and returns "Earlier" for null
 * or placeholder commits. Both static settings are read once, when the class is initialized.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AnnotateTextFormatter implements AnnotateTextProvider {

	/**
	 * When false, fillTooltip writes nothing for any row.
	 */
	private static final boolean tooltipEnabled = SystemProps.getBooleanProperty("annotate.tooltipEnabled", true);
	/**
	 * Summaries longer than this cap are cut in getTooltipText only.
	 */
	private static final int maxMessageLength = new MessageLengthSetting().getValue();

	private final DateFormat dateFormat;
	private final boolean dateFirst;
	private final UnixPath repoPath;

    protected AnnotateTextFormatter(@NotNull DateFormat dateFormat, boolean dateFirst, @Nullable UnixPath repoPath) {
		this.dateFormat = dateFormat;
		this.dateFirst = dateFirst;
		this.repoPath = repoPath;
	}

	@Override
	public String getTooltipText(@NotNull AnnotatedCommit commit) {
		final StringBuilder buffer = new StringBuilder();
		if (!dateFirst) {
			buffer.append(describeCommit(commit));
			buffer.append(" - ");
		}

		final Date date = commit.getDate();
		if (date != null) {
			buffer.append(dateFormat.format(date));
			buffer.append(" - ");
		}

		if (dateFirst) {
			buffer.append(describeCommit(commit));
			buffer.append(" - ");
		}

		final String author = commit.getAuthor();
		if (author != null) {
			buffer.append(author);
			buffer.append(" - ");
		}

		String message = commit.getSummary();
		if (message != null) {
			// Only text from this index onward, the summary, is sanitized; the label, date and
			// author are left untouched.
			final int markerStart = buffer.length();
			// Example: with a cap of 250, a 300-character summary keeps its first 250 characters
			// followed by "...".
			if (message.length() > maxMessageLength) {
				buffer.append(message, 0, maxMessageLength);
				buffer.append("...");
			} else {
				buffer.append(message);
			}

			// replace control characters of the message by spaces
			for (int i = markerStart; i < buffer.length(); i++) {
				if (buffer.charAt(i) < ' ') {
					buffer.replace(i, i + 1, " ");
				}
			}
		} else {
			buffer.append("---");
		}

		return buffer.toString();
	}

	/**
	 * Sections come in a fixed order: the header (label, date, author), the file path, the merge
	 * note, the replacement note, and finally the full summary. Every section except the summary
	 * ends with two trailing newlines.
	 */
	public void fillTooltip(AnnotateRow row, TextAttributes attributes) {
        AnnotatedCommit commit = row.getCommit();
		if (commit == null || !tooltipEnabled) {
			return;
		}

		// Bold is switched on only around the commit label.
		attributes.setBold(true);
		attributes.setLinkData(describeCommit(commit));
		attributes.setBold(false);

		Date date = commit.getDate();
		if (date != null) {
			attributes.setLinkData(" - ");
			attributes.setLinkData(dateFormat.format(date));
		}

		String author = commit.getAuthor();
		if (author != null) {
			attributes.setLinkData(" - ");
			attributes.setLinkData(author);
		}

		attributes.ensureTrailingNewlines(2);

		// isDifferentFile returns true only when the file is non-null, so the checkNotNull below
		// holds.
		if (isDifferentFile(commit)) {
			attributes.setLinkData("File path: ");
			attributes.setBold(true);
        UnixPath file = commit.getFile();
			attributes.setLinkData(PathUtils2.toRelativeString(Assertions.checkNotNull(file)));
			attributes.setBold(false);
			attributes.ensureTrailingNewlines(2);
		}

        // The merged commit is described in the same label, date and author form as the header.
        AnnotatedCommit mergedCommit = row.getMergedCommit();
		if (mergedCommit != null) {
			attributes.setBold(true);
			attributes.setLinkData("(M)");
			attributes.setBold(false);
			attributes.setLinkData(" merged through ");

			attributes.setBold(true);
			attributes.setLinkData(describeCommit(mergedCommit));
			attributes.setBold(false);

			date = mergedCommit.getDate();
			if (date != null) {
				attributes.setLinkData(" - ");
				attributes.setLinkData(dateFormat.format(date));
			}

			author = mergedCommit.getAuthor();
			if (author != null) {
				attributes.setLinkData(" - ");
				attributes.setLinkData(author);
			}

			attributes.ensureTrailingNewlines(2);
		}

		AnnotateLine line = row.getLine();
		if (line != null && line.isReplacement()) {
            AnnotateLine replacedLine = line.getReplacedLine();
			if (replacedLine != null) {
				attributes.setBold(true);
				attributes.setLinkData("(~)");
				attributes.setBold(false);

				// A null or placeholder commit on the replaced line is described as "Earlier".
				attributes.setLinkData(" line replaces an older line at " + describeCommit(replacedLine.getCommit()) + ".");
				attributes.ensureTrailingNewlines(2);
			}
		}

		// Unlike getTooltipText, this summary is not truncated, and its newlines are normalized
		// rather than replaced by spaces.
		String message = commit.getSummary();
		message = TextUtils.trimToNull(message);
		if (message != null) {
			attributes.setLinkData(TextUtils.normalizeNewlines(message));
		}
	}

	private String describeCommit(AnnotatedCommit change) {
		if (change == null || change.isPlaceholder()) {
			return "Earlier";
		}

        AnnotatedCommit commit = change;
		return getLabel(commit);
	}

	/**
	 * Returns false whenever either path is unknown.
	 */
	public boolean isDifferentFile(@NotNull AnnotatedCommit commit) {
        UnixPath file = commit.getFile();
		return file != null && repoPath != null && !Objects.equals(file, repoPath);
	}

}
