package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class BranchHeadRef implements NodeKey {

	private final RefName branch;
	private final TextSource2 head;

	public BranchHeadRef(@NotNull RefName branch, @NotNull TextSource2 head) {
		this.branch = branch;
		this.head = head;
	}

	@Override
	public String getName() {
		return branch.getName();
	}

	@Override
	public String getUri() {
		return "branch-head://" + branch.getName();
	}

	@Override
	public String toString() {
		return getUri();
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		} else {
			return Objects.equals(branch, ((BranchHeadRef) obj).branch)
					&& Objects.equals(head, ((BranchHeadRef) obj).head);
		}
	}

	@Override
	public final int hashCode() {
		// XOR of both hashes, matching equals, which compares branch and head; two keys for one
		// branch with different heads are unequal even though their URIs match.
		return branch.hashCode() ^ head.hashCode();
	}

	@NotNull
	public TextSource2 getHead() {
		return head;
	}
}
