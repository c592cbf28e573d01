/*
 * Sits between a status producer and a consumer and holds back file changes that later work needs.
 * With a cache set, index-added and index-removed files are always held, and untracked and missing
 * working-tree files are held only when the cache enables content detection. Each held file is
 * added to a per-kind list, registered with the cache as a StatusChange and mapped from that
 * change back to the file; every other file goes out through forwardFile. onRoot and onStatus
 * always forward after their null checks, and cancellation is left to subclasses.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StatusCollector2 implements StatusListener {

    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.core.status.rename");

    @Nullable
    private final StatusCacheHolder cache;

    /**
     * Keyed by StatusChange, which keeps identity equality, so lookups need the exact instance
     * that was passed to the cache.
     */
    private final Map cachedFiles;
    /**
     * These lists keep files in arrival order and do no de-duplication, so a file reported twice
     * appears twice.
     */
    private final List addedFiles;
    private final List untrackedFiles;
    private final List removedFiles;
    private final List missingFiles;


    /**
     * Returns the delegating subclass, so the caller gets a working collector without writing one.
     */
    public static StatusCollector2 create(StatusCacheHolder cache, StatusListener delegate) {
        return new DelegatingStatusCollector(cache, delegate);
    }

    protected StatusCollector2(@Nullable StatusCacheHolder cache) {
        super();

        cachedFiles = new HashMap();
        this.cache = cache;
        this.addedFiles = new ArrayList();
        this.untrackedFiles = new ArrayList();
        this.removedFiles = new ArrayList();
        this.missingFiles = new ArrayList();
    }


    @Override
    public final void onEntry(@NotNull ChangedFile ev) {
        if (ev == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Without a cache nothing is held back: every file is forwarded and the lists and map
            // stay empty.
            if (cache == null) {
                this.forwardFile(ev);
            } else {
                EntryInfo info = ev.getIndexStatus();
                // A file without index information gets a null change type, so neither index
                // branch below can match it.
                IndexStatusType changeType = info != null ? info.getType() : null;
                FileStatusType status = ev.getWorkingTreeStatus().getType();
                UnixPath oldFile = ev.getRelativePath();
                UnixPath newFile = ev.getPath();
                // Index status is tested before working-tree status, so a file that is ADDED in
                // the index and also missing on disk is held only as added.
                if (changeType == IndexStatusType.ADDED) {
                    LOG.debug(() -> {
                        return "Caching ADDED file " + newFile;
                    });
                    this.addedFiles.add(ev);
                    // Here info cannot be null, because a non-null change type came from it; the
                    // boolean passed to getObjectId differs between the added and removed
                    // branches.
                    StatusChange change = StatusChange.create(oldFile, newFile, ChangeType3.added, Assertions.checkNotNull(info).getObjectId(true));
                    this.addToCache(ev, change);
                } else if (changeType == IndexStatusType.REMOVED) {
                    LOG.debug(() -> {
                        return "Caching REMOVED file " + newFile;
                    });
                    this.removedFiles.add(ev);
                    StatusChange change = StatusChange.create(oldFile, newFile, ChangeType3.removed, Assertions.checkNotNull(info).getObjectId(false));
                    this.addToCache(ev, change);
                } else if (status == FileStatusType.UNTRACKED && cache.isContentDetection()) {
                    LOG.debug(() -> {
                        return "Caching UNRACKED file " + newFile;
                    });
                    this.untrackedFiles.add(ev);
                    // Untracked files have no object, so the change is built without an id.
                    StatusChange change = StatusChange.create(oldFile, newFile, ChangeType3.untracked);
                    this.addToCache(ev, change);
                } else if (status == FileStatusType.MISSING && cache.isContentDetection()) {
                    LOG.debug(() -> {
                        return "Caching MISSING file " + newFile;
                    });
                    this.missingFiles.add(ev);
                    StatusChange change = StatusChange.create(oldFile, newFile, ChangeType3.missing, Assertions.checkNotNull(info).getObjectId(true));
                    this.addToCache(ev, change);
                } else {
                    // Also reached for untracked or missing files when content detection is off,
                    // so those go out unchanged.
                    this.forwardFile(ev);
                }

            }
        }
    }


    @Override
    public final void onRoot(@NotNull StatusEntry5 statusEntry, @NotNull DepthLevel depthLevel) {
        if (statusEntry == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (depthLevel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.forwardEntry(statusEntry, depthLevel);
        }
    }


    protected abstract void forwardFile(ChangedFile p0);

    protected abstract void forwardEntry(@NotNull StatusEntry5 statusEntry, @NotNull DepthLevel depthLevel);

    protected abstract void forwardEvent(@NotNull StatusEntry event);


    @Override
    public final void onStatus(@NotNull StatusEntry statusEvent) {
        if (statusEvent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.forwardEvent(statusEvent);
        }
    }

    @Override
    public final boolean isCancelled() {
        return this.isCancelledDelegate();
    }

    protected abstract boolean isCancelledDelegate();


    /**
     * These getters hand out the live collections themselves, so changes made by callers affect
     * this collector.
     */
    public final Map getCachedFiles() {
        return this.cachedFiles;
    }

    public final List getAddedFiles() {
        return this.addedFiles;
    }

    public final List getUntrackedFiles() {
        return this.untrackedFiles;
    }

    public final List getRemovedFiles() {
        return this.removedFiles;
    }

    public final List getMissingFiles() {
        return this.missingFiles;
    }


    private void addToCache(ChangedFile changedFile, StatusChange statusChange) {
        // Only reached from branches that run when cache is non-null; the change is registered
        // with the cache before it is mapped to its file.
        Assertions.checkNotNull(cache).addEntry(statusChange);
        this.cachedFiles.put(statusChange, changedFile);
    }
}
