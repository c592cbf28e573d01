/*
 * Immutable view of a review comment that is stored as a change entry. It joins the entry's id,
 * target, path and text with the metadata parsed by InlineComment. create returns null unless that
 * metadata has a creator and the entry's source has a commit but no ref. The constructor relies on
 * that check when it asserts that the commit is present.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewComment {
	private final ChangeEntry rawComment;
	private final ChangeId commentId;
	private final CommitTarget target;
	@Nullable
	private final UnixPath context;
	private final TextSource2 source;
	private final String text;
	private final PersonInfo author;
	@Nullable
	private final PersonInfo editor;
	@Nullable
	private final ChangeId replyTo;
	@Nullable
	private final Integer position;

	@Nullable
	public static ReviewComment create(@NotNull final ChangeEntry rawComment) {
		final InlineComment comment = InlineComment.parse(rawComment);
		if (comment == null || (rawComment.getSource().getCommit() == null) || (rawComment.getSource().getRef() != null)) {
			return null;
		}
		return new ReviewComment(rawComment, comment);
	}

	private ReviewComment(@NotNull final ChangeEntry rawComment, @NotNull final InlineComment comment) {
		this.rawComment = rawComment;
		this.commentId = rawComment.getChangeId();
		this.target = rawComment.getSource();
		// The path comes from the entry itself, not from its source, and may be null.
		this.context = rawComment.getRef();
		this.source = Assertions.checkNotNull(rawComment.getSource().getCommit());
		// The text is read once here; getText returns this copy and does not read the file again.
		this.text = rawComment.getFile().getContent();
		this.position = comment.getPosition();
		this.author = comment.getCreated();
		this.editor = comment.getUpdated();
		this.replyTo = comment.getReplyTo();
	}

	@Override
	public String toString() {
		// Line breaks become spaces so the comment prints on one line; "\r\n" first becomes "\n\n"
		// and then two spaces.
		return "[" + this.rawComment.getChangeId() + "]: " + this.rawComment.getFile().getContent().replace("\r", "\n").replace("\n", " ");
	}

	@NotNull
	public ChangeId getId() {
		return this.commentId;
	}

	@NotNull
	public CommitTarget getTarget() {
		return this.target;
	}

	@NotNull
	public String getText() {
		return this.text;
	}

	@NotNull
	public PersonInfo getAuthor() {
		return this.author;
	}

	@Nullable
	public Integer getPosition() {
		return this.position;
	}

	@NotNull
	public TextSource2 getSource() {
		return this.source;
	}

	@Nullable
	public UnixPath getContext() {
		return this.context;
	}

	@NotNull
	public ChangeEntry getRawComment() {
		return this.rawComment;
	}

	@Nullable
	public PersonInfo getEditor() {
		return this.editor;
	}

	@Nullable
	public ChangeId getReplyTo() {
		return this.replyTo;
	}
}
