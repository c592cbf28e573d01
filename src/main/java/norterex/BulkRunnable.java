/*
 * Deferred step that, when run, installs a new BulkTask over the given items and handler as the
 * runner in the view context's settings. Nothing executes until run is called.
 */
package norterex;

import java.util.List;

final class BulkRunnable implements Runnable {
    final MercurialViewContext context;
    final List items;
    final RemoteCatalog handler;

    BulkRunnable(MercurialViewContext context, List items, RemoteCatalog handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
    }

    @Override
    public void run() {
        this.context.getSettings().setRunner(new BulkTask(this.items, this.handler));
    }
}
