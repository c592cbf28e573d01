/*
 * Represents a commit by its hash, with parent nodes either built at once from a parsed RevCommit
 * or fetched on first use through the owning factory. Equality and hashing depend only on the id,
 * so a parent node built here matches the factory's cached node for the same hash.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;

public class CommitNode {
	private final CommitHash id;
	private List parents;
	private CommitNodeFactory factory;

	/**
	 * Leaves parents null so that getParents loads them later through the factory.
	 */
	CommitNode(CommitNodeFactory factory, CommitHash id) {
		this.factory = factory;
		this.id = id;
		parents = null;
	}

	CommitNode(CommitNodeFactory factory, RevCommit commit) {
		this.factory = factory;
		this.id = CommitHash.fromId(commit.copy());
		parents = collectParents(commit);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || getClass() != obj.getClass()) {
			return false;
		} else {
			CommitNode that = (CommitNode) obj;
			if (id != null ? !id.equals(that.id) : that.id != null) {
				return false;
			}
			return true;
		}
	}

	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	public String toString() {
		return id.toString();
	}

	public CommitHash getId() {
		return id;
	}

	public List getParents() {
		if (parents == null) {
			parents = loadParents();
		}
		return parents;
	}

	public int getParentCount() {
		return getParents().size();
	}

	public CommitNode getParent(int ordinal) {
		// Ordinals at or past the parent count give null instead of throwing.
		if (ordinal >= getParentCount()) {
			return null;
		} else {
			return (CommitNode)getParents().get(ordinal);
		}
	}

	public List collectParents(RevCommit commit) {
		List parents = new ArrayList(commit.getParentCount());
		if (commit.getParentCount() > 0) {
			RevCommit[] parentCommits = commit.getParents();
			for (RevCommit parentCommit : parentCommits) {
				// Parents are built directly here rather than taken from the factory cache, and
				// they load their own parents lazily.
				parents.add(new CommitNode(factory,
						CommitHash.fromNullableId(parentCommit.copy())));
			}
		}
		return parents;
	}

	private List loadParents() {
		return factory.getParents(getId());
	}
}
