/*
 * Keeps one graph across chooser refreshes. It rebuilds the graph when the stored one is for
 * another repository directory, has more than MAX_CACHE_AGE nodes, or has a tracked ref.
 * Assertions.check then requires the new graph to come from the requested directory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class NodeCacheHolder {
    /**
     * Node-count limit for the stored graph, read through SystemProps under the key
     * logchooser.cache.
     */
    private static final int MAX_CACHE_AGE = SystemProps.getIntProperty("logchooser.cache", 0, Integer.MAX_VALUE, 10000);

    private GraphLogModel cache;

    public GraphLogModel getOrCreateCache(@NotNull GitRepoSnapshot repository, @NotNull NodeCacheFactory factory)
            throws NorteRexException {
        // Example: a request for a second repository replaces the first repository's graph, since
        // only one is held.
        if (cache == null
                    || !cache.getCurrent().getRepository().getDirectory().equals(repository.getDirectory())
                    || cache.getLogSnapshot().getNodeCount() > MAX_CACHE_AGE
                    || cache.getCurrent().getTrackedRef() != null) {
            cache = factory.createCache();
            Assertions.check(cache.getCurrent().getRepository().getDirectory().equals(repository.getDirectory()));
        }

        return cache;
    }

    /**
     * Makes the next getOrCreateCache call build a new graph.
     */
    public void clear() {
        cache = null;
    }
}
