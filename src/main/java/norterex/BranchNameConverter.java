/*
 * Converts between BranchName and GitRef in both directions. HEAD is matched by identity with each
 * side's shared constant, and every other ref goes through its full ref name. BranchName.of
 * returns the shared head for "HEAD", so these identity checks see every HEAD value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchNameConverter {
	@Nullable
	public static GitRef toRefHandleOrNull(@Nullable BranchName branch) {
		if (branch == null) {
			return null;
		} else {
			if (branch == BranchName.head) {
				return GitRef.HEAD;
			}
			try {
				return GitRefName.of(branch.refName()).toRef();
			} catch (CommitParseException e) {
				return null;
			}
		}
	}

	@NotNull
	public static GitRef toRef(@NotNull BranchName branch) {
		if (branch == BranchName.head) {
			return GitRef.HEAD;
		}
		try {
			return GitRefName.of(branch.refName()).toRef();
		} catch (CommitParseException e) {
			throw new RegistrationException(e);
		}
	}

	@Nullable
	public static BranchName toRefOrNull(@Nullable GitRef handle) {
		if (handle == null) {
			return null;
		} else {
			return toRefHandle(handle);
		}
	}

	@NotNull
	public static BranchName toRefHandle(@NotNull GitRef handle) {
		if (handle == GitRef.HEAD) {
			return BranchName.head;
		}
		return BranchName.of(handle.getRefType().getName());
	}
}
