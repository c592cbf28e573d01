/*
 * Supplies the shared detail panel for commit entries. addLines collects label/value writers in
 * display order, and renderEnd writes each one with default styling, adding a newline only after a
 * writer that produced text. Subclasses can extend addLines to append more writers, and all data
 * comes from the GitCommitInfo given at construction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class CommitInfoBase extends NodeList {

	private final GitCommitInfo source;

	@Override
	public final long timestamp() {
		// A missing committer date yields 0 rather than failing.
		Date date = this.source.getCommitterDate();
		return date == null ? 0L : date.getTime();
	}

	@Override
	public final void renderEnd(@NotNull Context context, @NotNull TextAttributes attrs, @NotNull DateFormatSource dateContext) {
		boolean folded = false;
		List lines = new ArrayList();
		addLines(lines, dateContext);

		for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
			InfoWriter line = (InfoWriter) iterator.next();
			attrs.setBold(false);
			attrs.setItalic(false);
			attrs.setUnderline(false);
			attrs.setForeground(null);
			// a line that changed the indent gets a spacer before the next one
			if (folded) { attrs.ensureTrailingNewlines(1); }
			// Comparing the length before and after write tells whether this writer emitted
			// anything; a DateLine with a null date writes nothing, so the next line gets no extra
			// newline.
			int indent = attrs.getLength();
			line.write(attrs);
			folded = indent != attrs.getLength();
		}

	}

	/**
	 * The order here is the display order: author date, author, message summary, committer date,
	 * committer, shortened commit id.
	 */
	protected void addLines(@NotNull List lines, @NotNull DateFormatSource context) {
		lines.add(createDateLine(ColumnTitles.getDateLabel(), this.source.getAuthorDate(), context));
		lines.add(createTextLine(ColumnTitles.getAuthorLabel(), formatLabel(this.source.getAuthorName(), this.source.getAuthorEmail())));
		lines.add(createTextLine("Commit Message", TextSummary.summarizeShort(this.source.getMessage())));
		lines.add(createDateLine(ColumnTitles.getCommitDateLabel(), this.source.getCommitterDate(), context));
        lines.add(createTextLine(ColumnTitles.getCommitterLabel(), formatLabel(this.source.getCommitterName(), this.source.getCommitterEmail())));
        lines.add(createTextLine(ColumnTitles.getIdLabel(), ShortSha.shortenSource(this.source.getCommitId())));
	}

	protected CommitInfoBase(@NotNull GitCommitInfo source) {
		this.source = source;
	}

	@NotNull
	public final GitCommitInfo getSource() {
		return this.source;
	}

	/**
	 * Joins a name and an address, adding the space only when both are present: (N, e) gives "N
	 * <e>", (null, e) gives "<e>", (N, null) gives "N", and two nulls give an empty string.
	 */
	protected static String formatLabel(@Nullable String left, @Nullable String right) {
		StringBuilder builder = new StringBuilder();
		if (left != null) { builder.append(left); }

		if (right != null) {
			if (builder.length() > 0) { builder.append(" "); }

			builder.append("<");
			builder.append(right);
			builder.append(">");
		}

		return builder.toString();
	}

	@NotNull
	public static InfoWriter createDateLine(@NotNull String label, @Nullable Date date, @NotNull DateFormatSource context) {
		return new DateLine(date, label, context);
	}

	@NotNull
	public static InfoWriter createTextLine(@NotNull String label, @Nullable String value) {
		return new TextLine(label, value);
	}

}
