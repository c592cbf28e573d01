/*
 * Extends the shared comment metadata with an optional line position ("new-position") and the id
 * of the comment it answers ("in-reply-to"). parse builds one from a change entry's file and
 * returns null when no creator could be read, and parseNonNull asserts that it got one.
 * createFromDate starts a blank comment that carries only a commit date. toMap adds the two extra
 * keys to the base map only when they are set.
 */
package norterex;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InlineComment extends BaseComment {
	private Integer position;
	private ChangeId replyTo;

	@NotNull
	public static InlineComment createFromDate(@Nullable final Date date) {
		final InlineComment result = new InlineComment(null);
		result.setCommitDate(date);
		return result;
	}

	@Nullable
	public static InlineComment parse(@NotNull final ChangeEntry comment) {
		final InlineComment result = new InlineComment(comment.getFile());
		if (!result.hasCreated()) {
			return null;
		}
		return result;
	}

	@NotNull
	public static InlineComment parseNonNull(@NotNull final ChangeEntry comment) {
		return Assertions.checkNotNull(parse(comment));
	}

	private InlineComment(@Nullable final ManifestFile manifest) {
		super(manifest);
		// Both classes have a private parseFields, so the base constructor runs its own and this
		// one reads only the two subclass keys.
		if (manifest != null) {
			this.parseFields(manifest);
		}
	}

	@NotNull
	@Override
	public Map toMap() {
		final Map map = super.toMap();
		if (this.position != null) {
			map.put("new-position", String.valueOf(this.position));
		}
		if (this.replyTo != null) {
			map.put("in-reply-to", this.replyTo.getKey());
		}
		return map;
	}

	@Nullable
	public Integer getPosition() {
		return this.position;
	}

	public void setPosition(@Nullable final Integer position) {
		this.position = position;
	}

	@Nullable
	public ChangeId getReplyTo() {
		return this.replyTo;
	}

	public void setReplyTo(@Nullable final ChangeId replyTo) {
		this.replyTo = replyTo;
	}

	private void parseFields(@NotNull final ManifestFile manifest) {
		final String position = manifest.getMetadata("new-position");
		try {
			// A non-numeric position is logged and the position stays null.
			this.position = ((position != null) ? new Integer(position) : null);
		} catch (NumberFormatException e) {
			BaseComment.log.warn(e.getMessage());
		}
		final String replyTo = manifest.getMetadata("in-reply-to");
		this.replyTo = (replyTo != null) ? ChangeId.parse(replyTo) : null;
	}
}
