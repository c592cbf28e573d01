package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub comment on a commit or pull request, keyed by its repository and comment id; the
 * commit it belongs to is the record's text source.
 */
public abstract class TimedCommit extends PullRequestRecord {

	@NotNull
	private final RepositoryId repositoryId;

	protected TimedCommit(@NotNull RepositoryId repositoryId, long id, @NotNull TextSource2 commitId, @NotNull Date date,
	                      @NotNull String author, @NotNull String text) {
		super(new CommitKey(repositoryId, id), commitId, date, author, text);
		this.repositoryId = repositoryId;
	}

	/**
	 * @return the repository the comment was made in
	 */
	@NotNull
	public final RepositoryId getRepositoryId() {
		return repositoryId;
	}
}
