package norterex;

import java.util.Arrays;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * A commit as BlameRevWalk creates it for BlameGenerator2: every commit that walk parses, its
 * parents included, is a BlameCommit.
 */
public class BlameCommit extends RevCommit {

	public BlameCommit(@NotNull AnyObjectId id) {
		super(id);
	}

	/**
	 * The commit id, as the blame keys its visited revisions by.
	 */
	@NotNull
	public TextSource2 getBlameId() {
		return ObjectIds.wrapId(copy());
	}

	/**
	 * The parents, which the walk created as blame commits too.
	 */
	@Override
	public BlameCommit[] getParents() {
		final RevCommit[] parents = super.getParents();
		return Arrays.copyOf(parents, parents.length, BlameCommit[].class);
	}
}
