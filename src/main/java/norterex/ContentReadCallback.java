/*
 * Carries a `DiffTask` result back into the blame model as origin content. It keeps the origin
 * position and previous-lines match that were current when the read was scheduled, not when it
 * finished.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ContentReadCallback implements ContentCallback {

    final BlameLocation position;
    final Change previousLines;
    final ContentUpdater owner;

    ContentReadCallback(ContentUpdater owner, BlameLocation position, Change previousLines) {
        this.owner = owner;
        this.position = position;
        this.previousLines = previousLines;
    }

    @Override
    public void onResult(@NotNull ConflictRegion region, @NotNull DiffResult result) {
        if (region == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (result == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // A result that arrives after the owning updater was disposed is dropped without touching
        // the model.
        if (!owner.isNotDisposed()) {
            return;
        }
        TextSource2 revision = region.getCommitId();
        owner.blame.setOriginSelection(position, revision, result, region, previousLines);
    }

    @Override
    public boolean isDisposed() {
        return owner.disposable.isDisposed();
    }

}
