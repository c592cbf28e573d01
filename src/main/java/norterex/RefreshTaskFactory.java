/*
 * Progress task for a chooser refresh. execute loads the cache and returns an EdtResult that
 * applies the loaded data through the EdtUpdateTask, then runs the completion callback. The
 * monitor and cancel token passed to execute are unused; loadCache supplies ChooserRefreshState
 * instead.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RefreshTaskFactory extends AbstractCommand2 {
    final boolean refreshOnly;
    final Runnable callback;
    final LogChooserSupport owner;

    RefreshTaskFactory(final LogChooserSupport owner, final boolean refreshOnly, final Runnable callback) {
        super();
        this.owner = owner;
        this.refreshOnly = refreshOnly;
        this.callback = callback;
    }

    @Override
    protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelState)
            throws NorteRexException {
        // refreshOnly is passed to loadCache as its forced flag, so true means a CLEAN reload.
        final EdtResult result = owner.loadCache(refreshOnly);
        final Runnable done = callback;
        return delegate -> {
            result.runInEdt(delegate);
            done.run();
        };
    }
}
