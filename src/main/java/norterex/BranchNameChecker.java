/*
 * Base for branch-name checks that look names up in a collection supplied by a subclass through
 * getBranches. Both checkNewBranch and isBranchTaken use the same linear scan, which compares the
 * given name with each entry's name. The static factories return list-backed subclasses, one for
 * each interface.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public abstract class BranchNameChecker implements BranchNameValidator, BranchExistenceChecker {
    protected abstract Collection getBranches();

    /**
     * The current branch is passed to the validator along with the list.
     */
    public static BranchNameValidator forBranch(List branches, RefName currentBranch) {
        return new ListBranchNameValidator(branches, currentBranch);
    }

    public static BranchExistenceChecker forBranches(List branches) {
        return new BranchListChecker(branches);
    }

    /**
     * Accepts any name, since no check is made here.
     */
    @Override // norterex.BranchNameValidator
    public void validateName(String name) {
    }

    private boolean exists(RefName branchName) {
        return containsBranch(branchName);
    }

    @Override // norterex.BranchNameValidator
    public void checkNewBranch(RefName branchName) throws ValidationException2 {
        // Rejects a name only when the scan finds an entry with an equal name; any other name
        // passes without a result.
        if (exists(branchName)) {
            throw new ValidationException2("A branch with this name already exists. Use a different name.");
        }
    }

    @Override // norterex.BranchExistenceChecker
    public void checkShortName(String name) {
    }

    @Override // norterex.BranchExistenceChecker
    public boolean isBranchTaken(RefName branchName) {
        return containsBranch(branchName);
    }

    /**
     * Every element is treated as a BranchInfo. Objects.equals lets a null name match an entry
     * whose name is null. An empty collection yields false, and the first match ends the scan.
     */
    private boolean containsBranch(RefName branchName) {
        Collection<BranchInfo> branches = getBranches();
        Iterator<BranchInfo> iterator = branches.iterator();
        while (iterator.hasNext()) {
            BranchInfo branchEntry = iterator.next();
            if (Objects.equals(branchName, branchEntry.getName())) {
                return true;
            }
        }
        return false;
    }
}
