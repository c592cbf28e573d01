/*
 * Reveals a commit through a RevealHandler: revealNode sets the revelation's root, returns early
 * if the handler already has the node, and otherwise wraps revealInto in an UpdateRequest. That
 * request runs either under a progress dialog, which stays up for at least 300 ms, or directly on
 * the task runner with a no-op monitor and a token that never cancels.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevealAction2 implements RevealSink {

    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.reveal");

    private final RevealHandler handler;
    private final TaskContext taskRunner;
    private final DialogParent parent;

    public RevealAction2(RevealHandler handler, TaskContext taskRunner, DialogParent parent) {
        this.handler = handler;
        this.taskRunner = taskRunner;
        this.parent = parent;
    }

    @NotNull
    public Fingerprint getRoot() {
        Fingerprint root = handler.getRoot();
        if(root == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return root;
    }

    @Override
    public void accept(@NotNull final Revelation toReveal) {
        if (toReveal == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Always shows progress and uses the handler's own root.
        revealNode(toReveal, true, null);
    }

    public void revealNode(@NotNull final Revelation toReveal, final boolean showProgress, @Nullable final Fingerprint root) {
        if (toReveal == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        LOG.debug("Reveal "+toReveal+" (showProgressDialog="+ showProgress +")");
        // Callers must be on the SWT UI thread.
        UiThread.checkSwtThread();

        // An explicit root wins; null falls back to the handler's root.
        toReveal.setRoot(root != null ? root : handler.getRoot());
        if (handler.hasNode(toReveal)) {
            LOG.debug("  ... revealing existing node");
            return;
        }

        UpdateRequest request = (state, monitor) -> {
            if (toReveal == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
            }
            // Lets the dialog offer cancelling while the handler loads.
            monitor.setCancellable(true);
            final long start = System.currentTimeMillis();
            try {
                LOG.debug("  ... runnable");
                handler.revealInto(toReveal, state, monitor);
            } catch (OperationCancelledException e) {
                // The cancellation is rethrown as the type the task runners expect. Other NorteRex
                // errors are shown to the user instead of propagating.
                throw new TaskCancelledException();
            } catch (NorteRexException e2) {
                ErrorDialogs.showError(e2, false, parent);
            }
            if (showProgress) {
                // keep the progress dialog visible for at least 300 ms
                final long end = System.currentTimeMillis();
                // Example: a reveal taking 120 ms sleeps (300 - 120) / 1000 = 0.18 s more, and one
                // taking 300 ms or longer does not sleep.
                if (end - start < 300L) {
                    ThreadUtils.sleepSeconds((300L - (end - start)) / 1000.0);
                }
            }
            return null;
        };

        if (showProgress) {
            ProgressDialog.showTask(request, taskRunner, "Reveal Commit", true, true, parent);
        } else {
            // Without a dialog, a cancellation surfacing as TaskCancelledException is only logged
            // as a warning.
            taskRunner.execute(() -> {
                try {
                    request.run(ProgressMonitor.NO_OP, CancelToken.NEVER);
                } catch (TaskCancelledException e) {
                    LOG.warn(e.getMessage());
                }
            });
        }
    }
}
