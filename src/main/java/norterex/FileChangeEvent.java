package norterex;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

/**
 * A change to a watched file or directory, with how deep below it the change may reach. Every
 * event gets the next number of one sequence shared by all events, so that a trigger can tell
 * which changes came before it.
 */
public final class FileChangeEvent {
    private static final AtomicLong lastSequenceNumber = new AtomicLong();

    @NotNull
    private final File file;
    @NotNull
    private final DepthLevel depth;
    private final long sequenceNumber;
    private final long timestamp;

    /**
     * The number of the newest event created so far, 0 before the first.
     */
    public static long latestSequence() {
        return lastSequenceNumber.get();
    }

    public FileChangeEvent(@NotNull File file, @NotNull DepthLevel depth) {
        this.file = file;
        this.depth = depth;
        this.sequenceNumber = lastSequenceNumber.incrementAndGet();
        this.timestamp = System.currentTimeMillis();
    }

    @NotNull
    public File getFile() {
        return file;
    }

    @NotNull
    public DepthLevel getDepth() {
        return depth;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * When the event was created, in milliseconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return file + " (" + depth + ", #" + sequenceNumber + ")";
    }
}
