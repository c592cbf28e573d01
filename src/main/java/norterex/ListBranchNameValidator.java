/*
 * Branch name validator whose existence checks scan the list given at construction; it also holds
 * the current branch passed in.
 */
package norterex;

import java.util.Collection;
import java.util.List;

final class ListBranchNameValidator extends BranchNameChecker {
    final List branches;
    final RefName branch;

    ListBranchNameValidator(List branches, RefName branch) {
        this.branches = branches;
        this.branch = branch;
    }

    protected Collection getBranches() {
        return this.branches;
    }
}
