package norterex;

/**
 * Provides access to an annotated commit.
 */
public interface CommitHolder {

	/**
	 * May return null for rows without a commit.
	 */
	AnnotatedCommit getCommit();
}
