/*
 * Background half of the slow push path: run waits on the shared gate, reads the resolver under
 * the same monitor and, when one exists, asks it through confirmPushAnyway. A refusal cancels the
 * push; otherwise it returns an EdtPushRunner that repeats the push request on the UI thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PushCheckTask implements UpdateRequest {
    final DialogParent frame;
    final Runnable pushAction;
    final WindowStateProvider callback;
    final JiraPushSupport integration;

    PushCheckTask(JiraPushSupport integration, DialogParent frame, Runnable runnable, WindowStateProvider callback) {

        super();

        this.integration = integration;
        this.frame = frame;
        this.pushAction = runnable;
        this.callback = callback;
    }

    @Nullable
    @Override
    public EdtResult run(@NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws TaskCancelledException {
        if (progress == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
        }
        final IssueResolver resolver;
        synchronized (this.integration.lock) {
            // Blocks until ResolvableIssuesTask signals, which it also does when its run fails.
            this.integration.lock.await();
            resolver = this.integration.resolver;
        }
        // With no resolver, after a disabled check or a failed run, the push goes ahead without
        // asking; a false answer throws TaskCancelledException, so no runner is produced.
        if (resolver != null && !JiraPushSupport.confirmPushAnyway(resolver, progress, this.frame)) {
            throw new TaskCancelledException();
        }
        return new EdtPushRunner(this);
    }
}
