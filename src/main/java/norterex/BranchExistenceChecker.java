/*
 * Contract for checking a short name and whether a branch name is already used.
 */
package norterex;

public interface BranchExistenceChecker {
    void checkShortName(String str);

    boolean isBranchTaken(RefName refName);
}
