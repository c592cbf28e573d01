/*
 * Turns repository store events into sync requests for the refresher. Additions, removals,
 * individual repository changes and set changes each call scheduleSync, which queues a
 * syncMonitors pass on the UI thread. A repository change also marks any pending favorites notice
 * as selectable.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class RepositoryChangeListener implements RepositoryStoreListener {
    final BackgroundRefresher owner;

    RepositoryChangeListener(BackgroundRefresher owner) {
        this.owner = owner;
    }

    @Override
    public void onMapChanged(@NotNull Map map) {
        if (map == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
    }

    @Override
    public void onAdded(@NotNull RepositoryNode4 node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.owner.scheduleSync();
        }
    }

    @Override
    public void onRepositoryChanged(@NotNull Repository repo, boolean metadataChanged) {
        if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // If a notice is pending, setSelectable(true) is called on it before the sync is
            // queued.
            if (BackgroundRefresher.favoritesNotice != null) {
                BackgroundRefresher.favoritesNotice.setSelectable(true);
            }

            // Repeated events queue repeated passes. Each pass only starts or stops paths whose
            // favorite status changed, so extra passes leave existing watches alone.
            this.owner.scheduleSync();
        }
    }

    @Override
    public void onRemoved(@NotNull RepositoryNode4 node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.owner.scheduleSync();
        }
    }

    @Override
    public void onSetsChanged(@NotNull Set added, @NotNull Set removed, @NotNull Set updated) {
        if (added == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (removed == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (updated == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            this.owner.scheduleSync();
        }
    }
}
