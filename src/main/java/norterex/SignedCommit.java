package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub comment anchored to a line of a file in a commit's diff.
 */
public class SignedCommit extends TimedCommit {

	@NotNull
	private final VersionRef versionRef;
	private final boolean signed;

	/**
	 * @param versionRef where in the diff the comment is
	 * @param signed     whether the line is known, so the comment can be placed without parsing
	 *                   the commit's diff
	 */
	public SignedCommit(@NotNull RepositoryId repositoryId, long id, @NotNull TextSource2 commitId, @NotNull Date date,
	                    @NotNull String author, @NotNull VersionRef versionRef, boolean signed, @NotNull String text) {
		super(repositoryId, id, commitId, date, author, text);
		this.versionRef = versionRef;
		this.signed = signed;
	}

	@NotNull
	public final VersionRef getVersionRef() {
		return versionRef;
	}

	public final boolean isSigned() {
		return signed;
	}
}
