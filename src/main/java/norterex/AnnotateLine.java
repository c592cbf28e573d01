package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of one revision of an annotated file. Lines of consecutive revisions are chained: a
 * line links to the line it came from in the older revision and to the line that takes its place
 * in the newer one. The annotation walks from the newest revision to older ones, so a line is
 * linked to the newer line when it is read and to the older line when the next revision is read.
 * The commit is the one that introduced the line; while that is unknown, the commit of the
 * revision the line was read from stands in. Its offsets place it on the order in which the
 * revisions were read: the start where it was first read, the end where it was last carried to.
 */
public final class AnnotateLine {

	@NotNull private final byte[] content;
	@NotNull private final TimeRange timeRange;
	private final long startOffset;
	private long endOffset;
	@Nullable private final Charset encoding;

	@Nullable private AnnotatedCommit commit;
	@Nullable private AnnotatedCommit fallbackCommit;
	@Nullable private AnnotateLine previous;
	@Nullable private AnnotateLine next;
	private boolean changed;
	private boolean complete;

	public AnnotateLine(@NotNull byte[] content, @NotNull TimeRange timeRange, @Nullable Charset encoding) {
		this.content = content;
		this.timeRange = timeRange;
		this.startOffset = timeRange.getStart();
		this.endOffset = timeRange.getEnd();
		this.encoding = encoding;
	}

	/** Moves the end of the line to the revision it is carried into unchanged. */
	public void carry() {
		this.endOffset = timeRange.getEnd();
	}

	/** Tells whether both lines have the same content. */
	public static boolean matches(@NotNull AnnotateLine line, @NotNull AnnotateLine other) {
		return Arrays.equals(line.content, other.content);
	}

	/** The commit that introduced the line; null while it is not known. */
	@Nullable
	public AnnotatedCommit getCommit() {
		return commit;
	}

	public void setCommit(@Nullable AnnotatedCommit commit) {
		this.commit = commit;
	}

	/** The commit of the revision the line was read from, used where {@link #getCommit} is null. */
	@Nullable
	public AnnotatedCommit getFallbackCommit() {
		return fallbackCommit;
	}

	public void setFilterCommit(@Nullable AnnotatedCommit commit) {
		this.fallbackCommit = commit;
	}

	/** The line this one came from in the older revision. */
	@Nullable
	public AnnotateLine getPrevious() {
		return previous;
	}

	/** Links the line to the line of the revision read before it, the newer one. */
	public void setOldLine(@Nullable AnnotateLine line) {
		this.next = line;
	}

	/** The line that takes this one's place in the newer revision. */
	@Nullable
	public AnnotateLine getNext() {
		return next;
	}

	/** Links the line to the line of the revision read after it, the older one. */
	public void setNewLine(@Nullable AnnotateLine line) {
		this.previous = line;
	}

	/** Drops the link to the older revision, before it is set anew. */
	public void reset() {
		this.previous = null;
	}

	/**
	 * Marks the line as final: its commit was given by the annotation itself, so it is not traced
	 * into the lines of other revisions.
	 */
	public void complete() {
		this.complete = true;
	}

	/** Tells whether the line is traced through the revisions, see {@link #complete}. */
	public boolean isTracked() {
		return !complete;
	}

	/** Marks the line as having replaced as many older lines in place. */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/** Tells whether this line took the place of an older line that was changed in place. */
	public boolean isReplacement() {
		return changed && previous != null;
	}

	/** The older line this one replaces, see {@link #isReplacement}. */
	@Nullable
	public AnnotateLine getReplacedLine() {
		return isReplacement() ? previous : null;
	}

	/** Where the line's revision starts on the time axis of the annotation. */
	public long getStartOffset() {
		return startOffset;
	}

	/** Where the line's revision ends on the time axis of the annotation. */
	public long getEndOffset() {
		return endOffset;
	}

	/** The line's text, decoded with the file's encoding (UTF-8 when unknown). */
	@NotNull
	public String getText() {
		return new String(content, encoding != null ? encoding : StandardCharsets.UTF_8);
	}

	/**
	 * The row of a line history that shows this line of the file at the given path, under the
	 * commit that introduced it, or the revision it was read from while that is unknown.
	 */
	@NotNull
	public LineHistoryEntry toEntry(@NotNull String path) {
		return new LineHistoryEntry(commit != null ? commit : fallbackCommit, this, getText(), path);
	}

	/** The row that shows this line in the annotation of the given file. */
	@NotNull
	public AnnotateRow formatWith(@NotNull String filename) {
		return new LineHistoryEntry(null, this, getText(), filename);
	}

	@Override
	public String toString() {
		return "AnnotateLine[" + commit + ", " + fallbackCommit + ", " + getStartOffset() + ".." + getEndOffset() + ": " + getText() + "]";
	}
}
