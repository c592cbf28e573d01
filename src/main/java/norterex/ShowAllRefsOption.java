/*
 * Boolean property, default false; BranchRefs reads it once to decide whether all ref kinds are
 * seeded as on-branch refs.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ShowAllRefsOption
		extends @QPropDescB(key = "log.showAllRefsForOnBranches", def = false, desc = "Set to `true` if you want to include all refs for the *On Branches* display in the Log's *Details* view.") BooleanProperty {}
