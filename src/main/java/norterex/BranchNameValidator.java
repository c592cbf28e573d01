/*
 * Contract for validating a branch name and for rejecting a name before a new branch is created.
 */
package norterex;

public interface BranchNameValidator {
    void validateName(String str);

    void checkNewBranch(RefName refName) throws ValidationException2;
}
