package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File monitor on the Java {@link WatchService}, used where no native monitor exists (Linux). The
 * service watches single directories only, so every directory below a watched root is registered,
 * and directories created later are registered when their creation is reported. Triggers are lock
 * files created and deleted in the monitor directory; their events release the trigger.
 */
final class Java7FileMonitor implements FileMonitorBackend {
    private static final Logger2 LOG = LoggerFactory.getLogger("sc.file.monitor");

    private final WatchService watchService;
    private final PathPolicy policy;
    /**
     * Holds the trigger lock files; its own changes are never reported.
     */
    private final Path triggerDir;
    /**
     * Guards keys and roots.
     */
    private final Object watchLock = new Object();
    /**
     * The watched directory of each registered key.
     */
    private final Map<WatchKey, Path> keys = new HashMap<>();
    private final List<Path> roots = new ArrayList<>();
    /**
     * Lock files mapped to the triggers waiting for their events.
     */
    private final Map<File, WatchTrigger> lockFiles = new HashMap<>();

    /**
     * @param monitorDir directory for the trigger files; created when missing
     * @return the new monitor, or null if the platform offers no watch service
     */
    @Nullable
    public static FileMonitorBackend create(@NotNull File monitorDir, @NotNull PathPolicy policy) {
        try {
            FileUtils2.createDirectoryRecursive(monitorDir);
            return new Java7FileMonitor(monitorDir.toPath().toAbsolutePath(), policy);
        } catch (IOException | UnsupportedOperationException e) {
            LOG.error("Java-7 file monitor is not available: " + e.getMessage(), e);
            return null;
        }
    }

    private Java7FileMonitor(@NotNull Path triggerDir, @NotNull PathPolicy policy) throws IOException {
        this.triggerDir = triggerDir;
        this.policy = policy;
        this.watchService = FileSystems.getDefault().newWatchService();
        register(triggerDir);
    }

    @Override
    public boolean watch(File dir, ObjectFactory triggerFactory) throws IOException {
        if (!dir.isDirectory()) {
            throw new IOException("Directory '" + dir + "' does not exist anymore.");
        }

        Path root = dir.toPath().toAbsolutePath();
        LOG.info("Adding watch for '" + root + "'");
        synchronized (watchLock) {
            if (!roots.contains(root)) {
                roots.add(root);
            }
            registerTree(root, root);
        }
        return true;
    }

    @Override
    public void unwatch(File dir) {
        Path root = dir.toPath().toAbsolutePath();
        LOG.info("Removing watch for '" + root + "'");
        synchronized (watchLock) {
            roots.remove(root);
            for (Iterator<Map.Entry<WatchKey, Path>> it = keys.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<WatchKey, Path> entry = it.next();
                Path path = entry.getValue();
                // A directory stays watched while another root still covers it.
                if (path.startsWith(root) && findRoot(path) == null && !path.equals(triggerDir)) {
                    entry.getKey().cancel();
                    it.remove();
                }
            }
        }
    }

    @Override
    public boolean trigger(@NotNull Semaphore2 complete) throws IOException {
        WatchTrigger trigger = WatchTrigger.create(complete);
        synchronized (lockFiles) {
            // The trigger is registered before the file is deleted, so its event cannot come
            // before the entry exists.
            File lockFile = FileUtils2.createTempFile("norterex-trigger", null, triggerDir.toFile());
            lockFiles.put(lockFile, trigger);
            if (!lockFile.delete()) {
                LOG.error("Could not delete " + lockFile);
            }
        }
        return true;
    }

    /**
     * Blocks until the watch service reports something, then takes everything reported so far.
     *
     * @return null once the monitor is closed
     */
    @Nullable
    @Override
    public BlockSplit takeEvents() {
        List<FileChangeEvent> events = new ArrayList<>();
        Set<WatchTrigger> acquired = new HashSet<>();
        try {
            WatchKey key = watchService.take();
            while (key != null) {
                processKey(key, events, acquired);
                key = watchService.poll();
            }
        } catch (ClosedWatchServiceException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return new BlockSplit(events, acquired);
    }

    @Override
    public int pendingTriggerCount() {
        synchronized (lockFiles) {
            return lockFiles.size();
        }
    }

    @Override
    public void close() throws IOException {
        watchService.close();
        synchronized (watchLock) {
            keys.clear();
            roots.clear();
        }
    }

    @Override
    public void debugInfo() {
        synchronized (watchLock) {
            LOG.info("Java-7 monitor: " + roots.size() + " roots, " + keys.size() + " watched directories");
        }
    }

    private void processKey(@NotNull WatchKey key, @NotNull List<FileChangeEvent> events, @NotNull Set<WatchTrigger> acquired) {
        Path dir;
        synchronized (watchLock) {
            dir = keys.get(key);
        }
        if (dir == null) {
            key.cancel();
            return;
        }

        for (WatchEvent<?> event : key.pollEvents()) {
            if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                // Changes were lost, so everything below the directory counts as changed.
                LOG.warn("Buffer overflow for " + dir);
                addEvent(new FileChangeEvent(dir.toFile(), DepthLevel.INFINITY), events, acquired);
                continue;
            }

            Path child = dir.resolve((Path) event.context());
            if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE && Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS)) {
                Path root = findRoot(child);
                if (root != null) {
                    // Files may already exist in the new directory before its watch is active, so
                    // all of it counts as changed.
                    registerTreeQuietly(root, child);
                    addEvent(new FileChangeEvent(child.toFile(), DepthLevel.INFINITY), events, acquired);
                    continue;
                }
            }
            if (isIgnored(child)) {
                continue;
            }
            // Like the native monitors, a change is reported for the directory that holds it.
            addEvent(new FileChangeEvent(dir.toFile(), DepthLevel.IMMEDIATES), events, acquired);
        }

        if (!key.reset()) {
            synchronized (watchLock) {
                keys.remove(key);
            }
        }
    }

    /**
     * Releases the triggers the event touches; events in the trigger directory are not reported.
     */
    private void addEvent(@NotNull FileChangeEvent event, @NotNull List<FileChangeEvent> events, @NotNull Set<WatchTrigger> acquired) {
        synchronized (lockFiles) {
            for (File lockFile : new ArrayList<>(lockFiles.keySet())) {
                if (TouchChecker.spans(event, lockFile)) {
                    WatchTrigger trigger = lockFiles.remove(lockFile);
                    trigger.setTriggerSequenceNumber(event.getSequenceNumber());
                    acquired.add(trigger);
                }
            }
        }
        if (!event.getFile().toPath().startsWith(triggerDir)) {
            events.add(event);
        }
    }

    private boolean isIgnored(@NotNull Path path) {
        Path root = findRoot(path);
        return root != null && !path.equals(root) && policy.isIgnored(root.relativize(path));
    }

    @Nullable
    private Path findRoot(@NotNull Path path) {
        synchronized (watchLock) {
            for (Path root : roots) {
                if (path.startsWith(root)) {
                    return root;
                }
            }
        }
        return null;
    }

    private void registerTreeQuietly(@NotNull Path root, @NotNull Path dir) {
        try {
            synchronized (watchLock) {
                registerTree(root, dir);
            }
        } catch (IOException e) {
            LOG.warn("Could not watch " + dir + ": " + e.getMessage());
        }
    }

    /**
     * Registers dir and every directory below it that the policy does not exclude; symbolic links
     * are not followed.
     */
    private void registerTree(@NotNull Path root, @NotNull Path dir) throws IOException {
        DirectoryExclusion exclusion = policy.getDirectoryExclusion(root);
        Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) throws IOException {
                if (!path.equals(root) && (exclusion.isDirectoryExcluded(path) || policy.isIgnored(root.relativize(path)))) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                register(path);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path path, IOException e) {
                // A directory that vanished or cannot be read is left out; the others are watched.
                LOG.debug("Skipping " + path + ": " + e.getMessage());
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private void register(@NotNull Path dir) throws IOException {
        WatchKey key = dir.register(watchService,
                StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_DELETE,
                StandardWatchEventKinds.ENTRY_MODIFY);
        synchronized (watchLock) {
            keys.put(key, dir);
        }
    }
}
