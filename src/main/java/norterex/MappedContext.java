/*
 * Pull request model that keeps a map from TextSource2 keys to PullRequestRef entries and uses it
 * to link loaded PrItems and refs in both directions. Lookups return null when no items are
 * loaded, when the key has no entry, or when no anchor target matches under
 * PullRequestRef.isKeyOf. All access to the map is synchronized on the model. copyStateFrom also
 * locks the source model, taking this model's lock first.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MappedContext extends AbstractPullRequestModel {

    @Nullable
    public static PrItem findItem(@NotNull TextSource2 key, @Nullable MappedContext model) {
        // Both static helpers accept a null model and then return null without a lookup.
        return model == null ? null : model.findMatch(key);
    }

    @Nullable
    public static PullRequestRef findEntry(PrItem item, @Nullable MappedContext model) {
        return model == null ? null : model.findMatchingEntry(item);
    }

    protected MappedContext(@NotNull BitbucketConfigBase base, @NotNull GitRepoSnapshot repository, @NotNull LinkResolver repo) {
        super(base, repository, repo);
    }

    @Override
    protected synchronized void copyStateFrom(AbstractPullRequestModel downstream) {
        // The lock order is this model, then downstream. downstream must be a MappedContext, or
        // the cast below fails.
        synchronized (downstream) {
            super.copyStateFrom(downstream);
            MappedContext shared = (MappedContext) downstream;
            // The map is replaced, not merged, so entries absent from the source are dropped.
            this.entries.clear();
            this.entries.putAll(shared.entries);
        }
    }

    /**
     * Also replaces the whole map. AbstractDispatchHandler.process calls this with a freshly built
     * commit map.
     */
    public final synchronized void replaceEntries(Map entries) {
        this.entries.clear();
        this.entries.putAll(entries);
    }

    @Nullable
    public final synchronized PrItem findMatch(TextSource2 key) {
        Set pullRequests = this.getLoadedItems();
        if (pullRequests == null) {
            return null;
        } else {
            // The key first resolves to a ref. Items are then scanned linearly, and the first one
            // whose anchor target matches the ref's key is returned.
            PullRequestRef pullRequestKey = (PullRequestRef) this.entries.get(key);
            if (pullRequestKey == null) {
                return null;
            } else {
                Iterator iterator = pullRequests.iterator();

                PrItem pullRequest;

                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    pullRequest = (PrItem) iterator.next();
                }
                while (!PullRequestRef.isKeyOf(pullRequest.getAnchor().getAnchorTarget(), pullRequestKey.getKey()));

                return pullRequest;
            }
        }
    }

    @Nullable
    public final synchronized PullRequestRef findMatchingEntry(PrItem pullRequest) {
        if (this.getLoadedItems() == null) {
            return null;
        } else {
            // Scans every entry. If several match, HashMap iteration order decides which one is
            // returned.
            Iterator iterator = this.entries.values().iterator();

            PullRequestRef entry;

            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                entry = (PullRequestRef) iterator.next();
            }
            while (!PullRequestRef.isKeyOf(pullRequest.getAnchor().getAnchorTarget(), entry.getKey()));

            return entry;
        }
    }

    /**
     * Maps TextSource2 to PullRequestRef, as the casts in the lookups show. It is guarded by this
     * model's monitor.
     */
    private final Map entries = new HashMap();
}
