/*
 * Scan action that waits for the scan to hand over its entry list, then passes that list and the
 * stored repository node to the owner's runMerge.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChangesetListener extends AbstractScanAction {
    final HgRepositoryNode changeset;
    final ConflictResolver2 owner;

    ChangesetListener(ConflictResolver2 owner, RefFilter filter, Changeset change, HgRepositoryNode changeset) {
        super(filter, change);
        this.owner = owner;
        this.changeset = changeset;
    }

    @Override
    protected void scanWith(@NotNull EntryList entries) {
        // The explicit check enforces the @NotNull contract. A null list throws
        // IllegalArgumentException naming argument 0 before the owner is reached.
        if (entries == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            owner.runMerge(changeset, entries);
        }
    }
}
