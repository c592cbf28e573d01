/*
 * Adapts CherryPicker to ItemDetails rows. The generic hooks toCommit and getRevisionId cast their
 * argument to ItemDetails and return its commit and its description.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CherryPickLogger extends CherryPicker {
    final CherryPickTask4 owner;

    CherryPickLogger(CherryPickTask4 owner, BranchCallback callback, String logKey, ViewActionContext context) {
        super(callback, logKey, context);
        this.owner = owner;
    }

    @Nullable
    protected String getLabel(@NotNull ItemDetails details) {
        if (details == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // The description, which may be null, serves as the revision label shown for the item.
        return details.getDescription();
    }

    protected TextSource2 getTarget(@NotNull ItemDetails details) {
        if (details == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // The commit of the row is the object that gets cherry-picked.
        return details.getCommit();
    }

    @Override
    protected TextSource2 toCommit(@NotNull Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // Callers must pass ItemDetails; any other object fails with ClassCastException.
        return this.getTarget((ItemDetails)object);
    }

    @Override
    @Nullable
    protected String getRevisionId(@NotNull Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // Same cast rule as toCommit; a null description yields a null revision id.
        return this.getLabel((ItemDetails)object);
    }
}
