/*
 * Cancel token given to the commit loader during a chooser refresh; it reports cancelled once the
 * owner's disposed flag is set.
 */
package norterex;

class ChooserRefreshState implements CancelToken {
    final LogChooserSupport owner;

    ChooserRefreshState(LogChooserSupport logChooserSupport) {
        owner = logChooserSupport;
    }

    @Override
    public boolean isCancelled() {
        synchronized (this) {
            return owner.disposed;
        }
    }

    @Override
    public void setCancellable(boolean cancelled) {

    }
}
