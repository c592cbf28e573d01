/*
 * A status listener that ignores every entry, root and status callback. Its only effect is to
 * answer isCancelled by asking the CancelToken passed to the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CancelAwareCallbacks implements StatusListener {

    private final CancelToken cancelSource;

    public CancelAwareCallbacks(@NotNull CancelToken cancelSource) {
        this.cancelSource = cancelSource;
    }

    @Override
    public void onEntry(@NotNull ChangedFile change) {
    }

    @Override
    public void onRoot(@NotNull StatusEntry5 entry, @NotNull DepthLevel depthLevel) {
    }

    @Override
    public void onStatus(@NotNull StatusEntry entry) {
    }

    @Override
    public boolean isCancelled() {
        return cancelSource.isCancelled();
    }
}
