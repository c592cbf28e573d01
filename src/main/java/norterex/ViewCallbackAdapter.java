/*
 * Exposes a RefreshableContext as a ProgressListener: the cancel state and the cancellable flag
 * pass straight to the view, and onFinished does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ViewCallbackAdapter implements ProgressListener {
    private final RefreshableContext view;

    public ViewCallbackAdapter(@NotNull RefreshableContext view) {
        this.view = view;
    }

    public boolean isCancelled() {
        return this.view.isCancelled();
    }

    public void setCancellable(boolean cancelled) {
        this.view.setCancellable(cancelled);
    }

    public void onFinished() {
    }
}
