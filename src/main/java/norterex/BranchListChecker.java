/*
 * Branch existence checker that looks names up in the list given at construction, held by
 * reference rather than copied.
 */
package norterex;

import java.util.Collection;
import java.util.List;

final class BranchListChecker extends BranchNameChecker {
    final List branches;

    BranchListChecker(List branches) {
        this.branches = branches;
    }

    protected Collection getBranches() {
        return this.branches;
    }
}
