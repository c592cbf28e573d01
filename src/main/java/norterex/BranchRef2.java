package norterex;

import java.util.Objects;

public class BranchRef2 implements NodeKey {

	private final RefName branch;

	public BranchRef2(RefName branch) {
		this.branch = branch;
	}

	@Override
	public String getName() {
		return branch.getName();
	}

	@Override
	public String getUri() {
		return "branch://" + branch.getName();
	}

	@Override
	public String toString() {
		return getUri();
	}

	@Override
	public final boolean equals(Object obj) {
		// Uses exact class comparison, so this never equals a BookmarkRef or BranchHeadRef for the
		// same branch.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		} else {
			return Objects.equals(branch, ((BranchRef2) obj).branch);
		}
	}

	@Override
	public final int hashCode() {
		// Throws if the branch is null, since the constructor does not check it.
		return branch.hashCode();
	}

	public final RefName getBranch() {
		return branch;
	}
}
