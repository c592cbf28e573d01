/*
 * Accepts exactly when nothing was forced, whatever the other arguments are.
 */
package norterex;

import java.util.List;

final class RejectForcedPolicy implements ConflictResolver {

	@Override
	public boolean accepts(GitSvnRepository repository, SvnRemote remote, BranchBinding branch, ChangeSource filter,
						   List children, boolean isNew, boolean anyForced) {
		return !anyForced;
	}
}
