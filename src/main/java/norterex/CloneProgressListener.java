/*
 * Adapts clone and fetch progress callbacks to a ProgressMonitor and a TransferListener, and turns
 * a cancel request into an exception. onProgress forwards the counts unchanged. onEntry picks a
 * status line for certain event kinds and reports the transferred byte count on every call.
 * onFinish checks the CancelToken and throws once it reports cancellation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CloneProgressListener implements ProgressListener2 {
    private final ProgressMonitor progressSink;
    private final CancelToken cancelCheck;
    private final TransferListener byteCounter;

    public CloneProgressListener(@NotNull ProgressMonitor progressSink, @NotNull CancelToken cancelCheck, @NotNull TransferListener byteCounter) {
        if (progressSink == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (cancelCheck == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (byteCounter == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            this.progressSink = progressSink;
            this.cancelCheck = cancelCheck;
            this.byteCounter = byteCounter;
        }
    }

    @Override
    public void onProgress(long done, long total) {
        this.progressSink.setProgress(done, total);
    }

    @Override
    public void onEntry(long revision, String path, boolean flag, EventMessage event, long transferredBytes) {
        // Events in this group show the event's own message for the path; for example, revision 12
        // produces "Revision 12: " followed by event.format(path).
        if (event == EventMessage.ADD_FILE || event == EventMessage.ADD_DIRECTORY || event == EventMessage.SEND_PROPERTIES_FOR || event == EventMessage.SEND_DIRECTORY_PROPERTIES || event == EventMessage.DELETE_DIRECTORY || event == EventMessage.DELETE_FILE || event == EventMessage.SEND_DELTA || event == EventMessage.ADD_DIRECTORY_ENTRY || event == EventMessage.ADD_FILE_ENTRY) {
            this.progressSink.setText("Revision " + revision + ": " + event.format(path));
        }

        // Events in this group replace that text with a fixed "Receiving <path>" message; any
        // other event leaves the monitor text unchanged.
        if (event == EventMessage.RECEIVE_DELTA || event == EventMessage.CHANGE_PROPERTIES_OF || event == EventMessage.CHANGE_PROPERTIES || event == EventMessage.CHANGE_PROPERTIES) {
            this.progressSink.setText("Revision " + revision + ": " + "Receiving " + path);
        }

        // Runs for every event, whether or not the text was changed above.
        this.byteCounter.setTransferredBytes(transferredBytes);
    }

    @Override
    public void onFinish() {
        try {
            if (this.cancelCheck.isCancelled()) {
                // Throwing here aborts the operation that calls onFinish as soon as the token
                // reports cancellation.
                throw new CancelledGitException("Operation cancelled.");
            }
        } catch (Throwable thrown) {
            // The caller gets the original exception object, not a wrapper.
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
