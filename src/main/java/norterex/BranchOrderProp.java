/*
 * Declares the string property log.branchOrder, also read as log.branchPriorities, whose
 * comma-separated list BranchOrderPriority reads once at class load to order the Git-Flow branch
 * categories.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

  final class BranchOrderProp extends @QPropDescS( key = "log.branchOrder",
             alternates = "log.branchPriorities",
             def = "develop,feature,release,master,hotfix,support",
             desc = "Use this option to change the order of the Git-Flow branch categories in the Log." +
                     " The order is specified using a comma-separated list of following branch categories" +
                     " where every category must occur exactly once in the list:\n\n" +
                     "`develop,feature,release,master,hotfix,support`" ) StringProperty {}
