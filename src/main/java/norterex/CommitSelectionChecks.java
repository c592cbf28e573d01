package norterex;

import java.util.List;

/**
 * Both checks throw with a message that can be shown to the user when the selection is unusable.
 */
public final class CommitSelectionChecks {
    public static void checkCherryPickable(List selection) throws SelectionException {
        if (selection.isEmpty())
            throw new SelectionException("Select the commit to be cherry-pick-merged into the Working Tree.");
    }

    public static void checkRevertable(List selection) throws SelectionException {
        if (selection.isEmpty())
            throw new SelectionException("Select the commit to be reverted into the Working Tree.");

        // Reverting is limited to exactly one commit.
        if (selection.size() > 1) {
            throw new SelectionException("It's only possible to revert one commit at one time.");
        }
    }
}
