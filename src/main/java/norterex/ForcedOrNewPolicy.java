/*
 * Rejects only when a change is both forced and new. For example, anyForced true with isNew false
 * is accepted.
 */
package norterex;

import java.util.List;

final class ForcedOrNewPolicy implements ConflictResolver {

	@Override
	public boolean accepts(GitSvnRepository repository, SvnRemote remote, BranchBinding branch, ChangeSource filter,
						   List children, boolean isNew, boolean anyForced) {
		return !anyForced || !isNew;
	}
}
