/*
 * Validates a commit selection before a cherry-pick or revert, throwing ValidationException2 with
 * a message for the user when the selection does not fit.
 */
package norterex;

import java.util.List;

public final class CommitSelectionChecks {
    public static void checkCherryPickable(List selection) throws ValidationException2 {
        if (selection.isEmpty())
            throw new ValidationException2("Select the commit to be cherry-pick-merged into the Working Tree.");
    }

    /**
     * Revert needs exactly one commit: an empty list fails first, then a list of two or more.
     */
    public static void checkRevertable(List selection) throws ValidationException2 {
        if (selection.isEmpty())
            throw new ValidationException2("Select the commit to be reverted into the Working Tree.");

        if (selection.size() > 1) {
            throw new ValidationException2("It's only possible to revert one commit at one time.");
        }
    }
}
