/*
 * Concrete StatusCollector2 that hands every event the base class passes on to one StatusListener,
 * and takes its cancellation state from that listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DelegatingStatusCollector extends StatusCollector2 {

    final StatusListener delegate;

    DelegatingStatusCollector(StatusCacheHolder cache, StatusListener delegate) {
        super(cache);

        this.delegate = delegate;
    }


    @Override
    protected void forwardFile(ChangedFile ev) {
        // Reached only for entries the base class did not hold back for the cache.
        delegate.onEntry(ev);
    }

    @Override
    protected void forwardEntry(@NotNull StatusEntry5 statusEntry, @NotNull DepthLevel depthLevel) {
        delegate.onRoot(statusEntry, depthLevel);
    }

    @Override
    protected void forwardEvent(@NotNull StatusEntry event) {
        delegate.onStatus(event);
    }

    @Override
    protected boolean isCancelledDelegate() {
        return delegate.isCancelled();
    }

}
