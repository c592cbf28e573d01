package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * A commit as BlameRevWalk creates it for BlameGenerator2: every commit that walk parses, its
 * parents included, is a BlameCommit, which the line annotation reads as an AnnotateCommit.
 */
public class BlameCommit extends CommitWithParents {

	public BlameCommit(@NotNull AnyObjectId id) {
		super(id);
	}

	/**
	 * The parents, which the walk created as blame commits too; the inherited copy keeps their
	 * runtime array type.
	 */
	@Override
	public BlameCommit[] getParents() {
		return (BlameCommit[]) super.getParents();
	}
}
