/*
 * Base class for pull request records. Subclasses pass in the commit key, text source, date, title
 * and URL, and the final getters return them unchanged. getNumber and getAuthor read the key's
 * sequence and commit back out of the key.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public abstract class PullRequestRecord {
	@NotNull
	private final CommitKey commitKey;
	@NotNull
	private final TextSource2 textSource;
	@NotNull
	private final Date date;
	@NotNull
	private final String title;
	@NotNull
	private final String url;

	protected PullRequestRecord(@NotNull CommitKey commitKey, @NotNull TextSource2 textSource, @NotNull Date date, @NotNull String title, @NotNull String url) {
		this.commitKey = commitKey;
		this.textSource = textSource;
		this.date = date;
		this.title = title;
		this.url = url;
	}

	public final CommitKey getPullRequest() {
		return commitKey;
	}

	public final long getNumber() {
		return commitKey.getSequence();
	}

	@NotNull
	public final RepositoryIdentity getAuthor() {
		RepositoryIdentity result = commitKey.getCommit();
		return result;
	}

	@NotNull
	public final TextSource2 getRepository() {
		TextSource2 result = textSource;
		return result;
	}

	@NotNull
	public final Date getDate() {
		Date result = date;
		return result;
	}

	@NotNull
	public final String getTitle() {
		String result = title;
		return result;
	}

	@NotNull
	public final String getUrl() {
		String result = url;
		return result;
	}

	/**
	 * Whether the record is tied to the old side of a file line, as comments on a line are; false
	 * for records that point at no line.
	 */
	public final boolean isShowAll() {
		// The instanceof test runs first, so getVersionRef is called only on records that
		// implement VersionRefProvider; all other records return false.
		return this instanceof VersionRefProvider && ((VersionRefProvider) this).getVersionRef().isOld();
	}

}
