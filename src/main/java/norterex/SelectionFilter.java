/*
 * Initial check rule for CommitDialog's file tree. Missing entries follow selectAdded, untracked
 * ones follow selectRemoved, and every other status is checked.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectionFilter implements CommitSelector {
    final boolean selectAdded;
    final boolean selectRemoved;
    final CommitDialog dialog;

    SelectionFilter(CommitDialog dialog, boolean selectAdded, boolean selectRemoved) {
        this.dialog = dialog;
        this.selectAdded = selectAdded;
        this.selectRemoved = selectRemoved;
    }

    @Override
    public boolean shouldSelect(@NotNull ListItem2 item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Each item is cast to StatusEntry3. CommitDialog passes the options' loaded flag as
            // selectAdded and the dirty flag as selectRemoved.
            StatusType status = ((StatusEntry3) item).getDescriptor();
            if (status == StatusType.MISSING) {
                return this.selectAdded;
            } else {
                return status == StatusType.UNTRACKED ? this.selectRemoved : true;
            }
        }
    }
}
