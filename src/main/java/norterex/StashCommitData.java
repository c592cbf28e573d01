/*
 * Immutable commit record that answers the CommitAnchor getters from fields set once in the
 * constructor; some getters return fields under other names.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashCommitData extends CommitAnchor {

	private final CommitKey repository;
	private final long id;
	private final PullRequestBase author;
	private final ActivityKind reference;
	private final Date date;
	private final String subject;
	private final String hash;
	private final String note;

	public StashCommitData(CommitKey repository, long id, @NotNull PullRequestBase author, @NotNull ActivityKind reference, @NotNull Date date,
			@NotNull String subject, @NotNull String hash, @Nullable String note) {

		this.repository = repository;
		this.id = id;
		this.author = author;
		this.reference = reference;
		this.date = date;
		this.subject = subject;
		this.hash = hash;
		this.note = note;
	}

	/**
	 * Returns the author field; no separate commit reference is stored.
	 */
	@Override
	@NotNull
	public PullRequestBase getCommitRef() {
		return author;
	}

	@Override
	@NotNull
	public CommitKey getAnchorTarget() {
		return repository;
	}

	@Override
	@NotNull
	public ActivityKind getRemote() {
		return reference;
	}

	@Override
	@NotNull
	public String getRevisionName() {
		return subject;
	}

	/**
	 * Returns the hash, not free text; the free-text note comes from getMessage and may be null.
	 */
	@Override
	@NotNull
	public String getDescription() {
		return hash;
	}

	/**
	 * Returns the same Date instance given to the constructor, so a caller's changes to it show
	 * here.
	 */
	@Override
	@NotNull
	public Date getTimestamp() {
		return date;
	}

	@Override
	@Nullable
	public String getMessage() {
		return note;
	}

	public long getId() {
		return id;
	}

}
