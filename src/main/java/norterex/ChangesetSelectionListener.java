/*
 * Scan action that waits for the scan to hand over its entry list, then passes the list, the
 * stored repository node and the flag true to the owner's commitChanges.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChangesetSelectionListener extends AbstractScanAction {
    final HgRepositoryNode changeset;
    final ConflictResolver2 owner;

    ChangesetSelectionListener(ConflictResolver2 owner, RefFilter filter, Changeset change, HgRepositoryNode changeset) {
        super(filter, change);
        this.owner = owner;
        this.changeset = changeset;
    }

    @Override
    protected void scanWith(@NotNull EntryList entries) {
        // A null list fails with IllegalArgumentException naming argument 0, so commitChanges
        // never sees null.
        if (entries == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            owner.commitChanges(entries, changeset, true);
        }
    }
}
