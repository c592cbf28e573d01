/*
 * A ConflictResolver that ignores every argument and accepts in all cases; it backs
 * ConflictResolver.acceptAll.
 */
package norterex;

import java.util.List;

final class AcceptAllPolicy implements ConflictResolver {

	@Override
	public boolean accepts(GitSvnRepository repository, SvnRemote remote, BranchBinding branch, ChangeSource filter,
						   List children, boolean isNew, boolean anyForced) {
		return true;
	}
}
