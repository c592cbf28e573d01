/*
 * Declares the operations a file-monitor backend offers: watching and unwatching directories,
 * firing triggers that signal a Semaphore2, taking batches of queued events, and shutting down.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface FileMonitorBackend {
    boolean watch(File dir, ObjectFactory triggerFactory) throws IOException;

    void unwatch(File dir) throws IOException;

    boolean trigger(@NotNull Semaphore2 complete) throws IOException;

    @Nullable
    BlockSplit takeEvents() throws IOException;

    int pendingTriggerCount();

    void close() throws IOException;

    void debugInfo();
}
