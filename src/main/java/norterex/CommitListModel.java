/*
 * Answers questions about commit-list entries for CommitSelections: validity, subject text, the
 * commit behind a node, the full commit list and raw messages.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface CommitListModel {

	boolean isValidCommit(Object abstractRefRecord);

	@Nullable
	String getSubject(Object abstractRefRecord);

	@Nullable
	Object getCommitOf(Object node);

	List getCommits();

	@Nullable
	String getRawMessage(Object abstractRefRecord);

}
