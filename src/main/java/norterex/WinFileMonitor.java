/*
 * Windows backend that groups watched directories under one WinDirectoryWatcher per drive or UNC
 * root and turns their change batches into events for a consumer. To mark a point in the stream,
 * triggerRoot creates and at once deletes a prefixed temp file in a trigger directory. When a
 * later change spans that file, queueEvents moves its WatchTrigger to completedTriggers.
 * queueEvents fills pendingChanges and completedTriggers under lock and notifies it; takeEvents
 * waits on lock and drains both.
 */
package norterex;

import com.sun.jna.platform.win32.Kernel32;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WinFileMonitor implements FileMonitorBackend {
    private static final Logger2 LOG = LoggerFactory.getLogger("sc.file.monitor");
    /**
     * Both options are read once when the class is initialized; changing them later does not
     * affect this class.
     */
    private static final boolean watchNonFixedDrives = (new WatchNonFixedDrivesOption()).getValue();
    private static final boolean watchUncPaths = (new WatchUncPathsOption()).getValue();
    private final Object lock;
    private final int bufferSize;
    private final TaskContext threadRunner;
    /**
     * Name prefix for trigger files. create requires it to be longer than two characters, and
     * queueEvents drops changes to files with this prefix inside trigger directories.
     */
    private final String prefix;
    private final Map watchedRoots;
    private final Map pendingTriggers;
    private final Set completedTriggers;
    private final List pendingChanges;

    @Nullable
    public static FileMonitorBackend create(@Nullable Integer bufferSize, @NotNull TaskContext threadRunner, @NotNull String prefix) {
        Assertions.check(Platform2.isWindows());
        Assertions.check(prefix.length() > 2);
        // A null bufferSize means 262144 bytes; when FileMonitor reports it is unavailable, null
        // is returned and nothing is created.
        int i = bufferSize != null ? bufferSize.intValue() : 262144;
        return FileMonitor.isAvailable() ? new WinFileMonitor(i, threadRunner, prefix) : null;
    }

    private WinFileMonitor(int bufferSize, @NotNull TaskContext threadRunner, @NotNull String prefix) {
        this.lock = new Object();
        this.watchedRoots = new HashMap();
        this.pendingTriggers = new HashMap();
        this.completedTriggers = new HashSet();
        this.pendingChanges = new LinkedList();
        this.bufferSize = bufferSize;
        this.threadRunner = threadRunner;
        this.prefix = prefix;
    }

    @Override
    public synchronized boolean watch(File dir, ObjectFactory triggerFactory) throws IOException {
        // A vanished directory throws IOException; false is reserved for a directory whose root is
        // not watched under the current options.
        if (!dir.isDirectory()) {
            throw new IOException("Directory '" + dir + "' does not exist anymore.");
        }

        File root = toWatchRoot(dir);
        if (root == null) {
            return false;
        }

        WatchedRoot watchedRoot = (WatchedRoot)this.watchedRoots.get(root);
        // The first directory on a root starts its watcher thread and waits for it in start. It
        // then pauses 0.1 seconds before recording the root.
        if (watchedRoot == null) {
            WinDirectoryWatcher watcher = new WinDirectoryWatcher(root, this, this.bufferSize);
            this.threadRunner.execute(watcher);
            watcher.start();
            ThreadUtils.sleepSeconds(0.1);
            LOG.info("Starting to watch " + root);
            watchedRoot = new WatchedRoot(root, watcher);
            this.watchedRoots.put(root, watchedRoot);
        }

        for(Iterator iterator = watchedRoot.entries.iterator(); iterator.hasNext(); ) {
            WatchEntry rootEntry = (WatchEntry)iterator.next();
            if (rootEntry.root.equals(dir)) {
                throw new RegistrationException(dir + " " + watchedRoot.entries);
            }
        }

        // Entries share one watcher per root, e.g. C:\a and C:\b both land under the root C:\.
        watchedRoot.entries.add(new WatchEntry(dir, triggerFactory));
        return true;
    }

    @Override
    public synchronized void unwatch(File dir) throws IOException {
        WatchedRoot watchedRoot = null;
        WatchEntry rootEntry = null;
        Iterator rootIterator = this.watchedRoots.values().iterator();

        // A root without a matching entry continues with the next root; once a match is recorded,
        // the scan stops.
        rootLoop:
        while(rootIterator.hasNext()) {
            WatchedRoot wr = (WatchedRoot)rootIterator.next();
            if (watchedRoot != null) {
                break;
            }

            Iterator entryIterator = wr.entries.iterator();

            while(true) {
                WatchEntry re;
                do {
                    if (!entryIterator.hasNext()) {
                        continue rootLoop;
                    }

                    re = (WatchEntry)entryIterator.next();
                } while(!re.root.equals(dir));

                watchedRoot = wr;
                rootEntry = re;
                break;
            }
        }

        if (watchedRoot != null && rootEntry != null) {
            if (watchedRoot.entries.size() > 1) {
                watchedRoot.entries.remove(rootEntry);
            } else {
                LOG.info("Stopping to watch " + watchedRoot.root);

                try {
                    // The fresh Semaphore2(0) is not kept, so this method does not wait for that
                    // trigger to complete.
                    this.triggerRoot(watchedRoot, new Semaphore2(0));
                } finally {
                    watchedRoot.entries.remove(rootEntry);
                    watchedRoot.watcher.stop();
                    this.watchedRoots.remove(watchedRoot.root);
                }

            }
        } else {
            LOG.warn("Couldn't find " + dir + " to unwatch.");
        }
    }

    @Override
    public synchronized boolean trigger(@NotNull Semaphore2 complete) throws IOException {
        if (this.watchedRoots.size() == 0) {
            return true;
        } else {
            boolean ok = true;

            // triggerRoot is evaluated before && ok, so every root is still triggered after one
            // fails.
            for(Iterator iterator = this.watchedRoots.values().iterator(); iterator.hasNext(); ok = this.triggerRoot((WatchedRoot)iterator.next(), complete) && ok) {
            }

            if (!ok) {
                LOG.warn("Not all directories could be triggered");
            }

            return ok;
        }
    }

    @Override
    @Nullable
    public BlockSplit takeEvents() {
        synchronized(this.lock) {
            while(this.pendingChanges.isEmpty() && this.completedTriggers.isEmpty()) {
                ThreadUtils.waitFor(this.lock);
            }

            List result = new ArrayList(this.pendingChanges);
            Set completed = new HashSet(this.completedTriggers);
            this.pendingChanges.clear();
            this.completedTriggers.clear();
            return new BlockSplit(result, completed);
        }
    }

    @Override
    public synchronized int pendingTriggerCount() {
        return this.pendingTriggers.size();
    }

    @Override
    public synchronized void close() throws IOException {
        Iterator iterator = this.watchedRoots.values().iterator();

        while(iterator.hasNext()) {
            WatchedRoot watchedRoot = (WatchedRoot)iterator.next();
            this.triggerRoot(watchedRoot, new Semaphore2(0));
            watchedRoot.watcher.stop();
        }

    }

    synchronized void queueEvents(List events) {
        synchronized(this.lock) {
            Set triggers = new HashSet();

            for(Iterator rootIt = this.watchedRoots.values().iterator(); rootIt.hasNext(); ) {
                for(Iterator entryIt = ((WatchedRoot)rootIt.next()).entries.iterator(); entryIt.hasNext(); ) {
                    triggers.add((File)((WatchEntry)entryIt.next()).triggerFactory.createObject());
                }
            }

            for(Iterator fileChangeIt = events.iterator(); fileChangeIt.hasNext(); ) {
                FileChangeEvent change = (FileChangeEvent)fileChangeIt.next();
                if (this.pendingTriggers.size() > 0) {
                    // Keys are copied because matches are removed from pendingTriggers during the
                    // walk; one change can complete several triggers.
                    Iterator triggerIt = (new ArrayList(this.pendingTriggers.keySet())).iterator();

                    while(triggerIt.hasNext()) {
                        File trigger = (File)triggerIt.next();
                        if (TouchChecker.spans(change, trigger)) {
                            WatchTrigger pendingTrigger = (WatchTrigger)this.pendingTriggers.remove(trigger);
                            pendingTrigger.setTriggerSequenceNumber(change.getSequenceNumber());
                            this.completedTriggers.add(pendingTrigger);
                        }
                    }
                }

                // For example, with prefix p and trigger directory D, a change to D/p123 is
                // dropped, as is an EMPTY-depth change of D itself. Any trigger that change
                // completes was already recorded above.
                File changedFile = change.getFile();
                // skip our own trigger files and plain changes of the trigger directories
                if (changedFile.getName().startsWith(this.prefix) && triggers.contains(changedFile.getParentFile())
                        || change.getDepth() == DepthLevel.EMPTY && triggers.contains(changedFile)) {
                    continue;
                }

                this.pendingChanges.add(change);
            }

            // notify runs even when every change was filtered out; the woken takeEvents caller
            // rechecks both queues.
            this.lock.notify();
        }
    }

    @Override
    public void debugInfo() {
        LOG.info("WIN32 monitor - no debug information available");
    }

    /**
     * Uses the first entry whose trigger directory exists and is not a symlink. A prefixed temp
     * file is created there, registered in pendingTriggers with a WatchTrigger for complete, and
     * deleted at once. Returns false when no entry qualified.
     */
    private boolean triggerRoot(WatchedRoot watchedRoot, Semaphore2 complete) throws IOException {
        boolean isSymlinkPresent = false;

        for(Iterator iterator = watchedRoot.entries.iterator(); iterator.hasNext(); ) {
            WatchEntry rootEntry = (WatchEntry)iterator.next();
            File triggerDirectory = (File)rootEntry.triggerFactory.createObject();
            if (FileSystemUtils.isSymlink(triggerDirectory)) {
                isSymlinkPresent = true;
                continue;
            }

            // An existing root entry and trigger directory with no common ancestor abort with
            // AssertFailedException; the steps below only build its diagnostic message.
            if (FileUtils2.commonAncestor(rootEntry.root, triggerDirectory) == null && rootEntry.root.isDirectory() && triggerDirectory.isDirectory()) {
                LOG.error("rootEntry.root=" + rootEntry.root);
                LOG.error("triggerDirectory=" + triggerDirectory);
                String rootEntryPath = PathUtils2.normalizedPath(rootEntry.root, false);
                LOG.error("path1=" + rootEntryPath);
                String triggerDirectoryPath = PathUtils2.normalizedPath(triggerDirectory, false);
                LOG.error("path2=" + triggerDirectoryPath);

                int i;
                // Counts the leading characters both normalized paths share, e.g. x/ab and x/ac
                // share x/a, which the slash check below turns into x/a/.
                for(i = 0; i < Math.min(rootEntryPath.length(), triggerDirectoryPath.length()) && rootEntryPath.charAt(i) == triggerDirectoryPath.charAt(i); ++i) {
                }

                String commonPath = rootEntryPath.substring(0, i);
                if (!commonPath.endsWith("/")) {
                    commonPath = commonPath + "/";
                }

                LOG.error("commonPath=" + commonPath);
                File commonDir = (new File(commonPath)).getAbsoluteFile();
                String commonCanonicalPath = PathUtils2.normalizedPath(commonDir, false);
                LOG.error("commonCanonicalPath=" + commonCanonicalPath);
                StringBuilder msg = new StringBuilder();
                if (!rootEntryPath.startsWith(commonCanonicalPath)) {
                    msg.append("rootEntryPath does not start with commonCanonicalPath\n");
                }

                if (!triggerDirectoryPath.startsWith(commonCanonicalPath)) {
                    msg.append("triggerDirectoryPath does not start with commonCanonicalPath\n");
                }

                if (!commonDir.isDirectory()) {
                    msg.append("commonDir is not directory\n");
                }

                String message = msg.toString().trim();
                LOG.error("..." + message);
                throw new AssertFailedException(message);
            }

            if (!triggerDirectory.isDirectory()) {
                LOG.warn("Trigger directory '" + triggerDirectory + "' does not exist.");
                continue;
            }

            File trigger;

            try {
                // A creation failure is logged and rethrown, so later entries are not tried.
                trigger = FileUtils2.createTempFile(this.prefix, (String)null, triggerDirectory);
            } catch (IOException e) {
                LOG.warn("Could not create trigger file with prefix " + this.prefix + " in " + triggerDirectory);
                throw e;
            }

            this.pendingTriggers.put(trigger, WatchTrigger.create(complete));
            trigger.delete();
            return true;
        }

        LOG.warn("Couldn't determine any trigger directory for '" + watchedRoot.root + "' " + (isSymlinkPresent ? " (all watch roots are located on symlinks)" : "") + ".");
        return false;
    }

    /**
     * Maps a path to its watch root. For C:\x\y the first :\ is at index 1, giving root C:\, which
     * is kept when the drive type code is 3 or watchNonFixedDrives is set. Any other path is kept
     * as itself only if it starts with two backslashes and watchUncPaths is set; otherwise null.
     */
    @Nullable
    private static File toWatchRoot(File file) {
        String path = file.getAbsolutePath();
        int index = path.indexOf(":\\");
        if (index == -1) {
            return path.startsWith("\\\\") && watchUncPaths ? file : null;
        } else {
            File root = new File(path.substring(0, index + 2));
            if (Kernel32.INSTANCE.GetDriveType(path.substring(0, index + 2)) != 3 && !watchNonFixedDrives) {
                return null;
            } else {
                return root;
            }
        }
    }
}
