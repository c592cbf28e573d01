package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub comment on a pull request as a whole (an issue comment), attached to the commit that
 * was the pull request's head when the comment was made.
 */
public class BasicCommit extends TimedCommit {

	public BasicCommit(@NotNull RepositoryId repositoryId, long id, @NotNull TextSource2 commitId, @NotNull Date date,
	                   @NotNull String author, @NotNull String text) {
		super(repositoryId, id, commitId, date, author, text);
	}
}
