package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub commit comment that is not anchored to a line of the diff.
 */
public class StandardCommit extends TimedCommit {

	public StandardCommit(@NotNull RepositoryId repositoryId, long id, @NotNull TextSource2 commitId, @NotNull Date date,
	                      @NotNull String author, @NotNull String text) {
		super(repositoryId, id, commitId, date, author, text);
	}
}
