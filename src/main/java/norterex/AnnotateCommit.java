/*
 * Describes one commit as the annotate differ reads it: object and tree ids, a key, parents,
 * committer and a file's state.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.Nullable;

interface AnnotateCommit
{
	AnyObjectId getObjectId();

	/**
	 * The key identifying this commit.
	 */
	TextSource2 getCommitKey();

	ObjectId getTreeId();

	AnnotateCommit[] getParents();

	PersonIdent getCommitterIdent();

	GitCommitInfo getFileState(@Nullable TextResolver path);
}
