/*
 * Decides whether a branch change is accepted, given whether it is new and whether anything was
 * forced. Three field-free shared instances are provided.
 */
package norterex;

import java.util.List;

public interface ConflictResolver {

	ConflictResolver acceptAll     = new AcceptAllPolicy();
	ConflictResolver rejectForced  = new RejectForcedPolicy();
	ConflictResolver forcedOrNew   = new ForcedOrNewPolicy();

	boolean accepts(GitSvnRepository repository, SvnRemote remote, BranchBinding branch,
					ChangeSource filter, List children, boolean isNew, boolean anyForced);
}
