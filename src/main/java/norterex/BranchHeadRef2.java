package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies one head of a Mercurial named branch in the log, by the branch and the head's
 * changeset.
 */
public class BranchHeadRef2 implements NodeKey {

	@NotNull private final RefName branch;
	@NotNull private final String head;

	public BranchHeadRef2(@NotNull RefName branch, @NotNull String head) {
		this.branch = branch;
		this.head = head;
	}

	@Override
	public String getName() {
		return branch.getName();
	}

	@Override
	public String getUri() {
		return "branchhead://" + branch.getName() + "/" + head;
	}

	@Override
	public String toString() {
		return getUri();
	}

	@Override
	public final boolean equals(Object obj) {
		// Exact class comparison, so a head never equals the branch or a bookmark of the same name.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		final BranchHeadRef2 other = (BranchHeadRef2) obj;
		return branch.equals(other.branch) && head.equals(other.head);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(branch, head);
	}
}
