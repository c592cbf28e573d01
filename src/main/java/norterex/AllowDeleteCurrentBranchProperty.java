/*
 * Defines a boolean low-level property, false by default and not needing a restart, that
 * RemoveBranchesOperation reads to decide whether the checked-out branch may be deleted.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class AllowDeleteCurrentBranchProperty
      extends com.miratra.q.core.prop.@QPropDescB(key = "branch.delete.allowToDeleteCurrentBranch", def = false, needsRestart = false, desc = "By default, it's not possible to delete the currently checked out branch. Set this property to `true` to allow detaching HEAD and deleting the current branch.") BooleanProperty {
}
