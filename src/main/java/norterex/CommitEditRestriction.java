/*
 * Defines a closed set of six reasons why a commit cannot be edited. Each reason pairs a short
 * identifier, returned by toString, with a user-facing explanation from getDescription. The
 * private constructor prevents other instances, so reasons can be compared by identity.
 */
package norterex;

final class CommitEditRestriction {
	public static final CommitEditRestriction AUXILIARY = new CommitEditRestriction("auxiliary", "Auxiliary commits can't be modified (they are just created by modifications).");
	public static final CommitEditRestriction BEHIND = new CommitEditRestriction("behind", "Behind commits can't be modified (they are just created by modifications).");
	public static final CommitEditRestriction PUSHED = new CommitEditRestriction("pushed", "Pushed commits can't be modified by default; you can change this in the Preferences.");
	public static final CommitEditRestriction MERGE_COMMIT_OR_BELOW = new CommitEditRestriction("mergeCommitOrBelow", "Merge commits (or commits below) can't be modified.");
	public static final CommitEditRestriction HEAD_NOT_ON_BRANCH = new CommitEditRestriction("headNotOnBranch", "No commits can be modified, because you are currently not on a branch.");
	public static final CommitEditRestriction FLOW_COMMIT_NOT_ON_BRANCH = new CommitEditRestriction("flowCommitNotOnBranch", "The commit does not belong to your current Git-Flow branch.");
	private final String description;
	private final String name;

	/**
	 * The first argument is the identifier and the second the explanation.
	 */
	private CommitEditRestriction(String s, String s2) {
		name = s;
		description = s2;
	}

	/**
	 * Yields the identifier, not the explanation, so concatenation or logging shows e.g. "pushed"
	 * rather than the full sentence.
	 */
	@Override
	public String toString() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
