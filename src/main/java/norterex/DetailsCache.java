/*
 * Keeps status details per repository root in memory and persists them as an XML document at a
 * fixed file. Callbacks for file actions create a details entry on demand and update it under the
 * object's lock. Listeners are notified outside the lock, and only when something changed. load
 * builds a registry that knows both persisted types, reads the file into a new instance, and falls
 * back to an empty cache when reading fails. writeTo and readFrom define the stored layout: the
 * Git executable path, a sorted list of roots, and one entry per root.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DetailsCache implements Persistable, FileActions {

    private static final Logger2 log = LoggerFactory.getLogger("norterex.repository.detailsCache");

    private final List listeners = new ArrayList();

    /**
     * Maps each root File to its BranchStatus; entries are only ever added, never removed.
     */
    private final Map details = new HashMap();
    private final File root;
    private final ClassIdentifierRegistry registry;
    @Nullable
    private File gitExecutable;

    @NotNull
    public static DetailsCache load(File file, Set reported) {
        ClassIdentifierRegistry registry = createRegistry(file);
        // Returned as is when the file cannot be read or parsed, so callers get an empty cache
        // bound to the same file and registry.
        DetailsCache result = new DetailsCache(file, registry);
        try {
            result = (DetailsCache)XmlDocumentIo.fromDocument(XmlDocumentIo.read(file), registry, DescriptionErrorHandler.getInstance());
        } catch (DataException | SettingsFormatException e) {
            // Format errors are reported with the reported set; a missing file is reported without
            // it.
            ErrorReporter.report(e, file, log, reported);
        } catch (FileNotFoundException e) {
            ErrorReporter.report(e, file, log);
        }
        return result;
    }

    private DetailsCache(@NotNull File root, @NotNull ClassIdentifierRegistry registry) {
        this.root = root;
        this.registry = registry;
    }

    @Override
    @Nullable
    public synchronized FileStatus4 getStatus(@NotNull File file, boolean create) {
        // With create set, a missing entry is added; otherwise null comes back for unknown roots.
        if (create) {
            return detailsFor(file);
        }
        return (FileStatus4)details.get(file);
    }

    @Override
    public synchronized boolean isTracked(@NotNull File file) {
        BranchStatus f = (BranchStatus)details.get(file);
        // unstage raises and lowers count; a root counts as tracked only while count is above
        // zero, so two added calls and one removed call leave 1 and true.
        return f != null && f.count > 0;
    }

    @Override
    public void stagePatch(@NotNull File file, int index, int workTree, @Nullable String modified) {
        synchronized (this) {
            // Listeners hear of it only when updateAheadBehind reports a change.
            if (!detailsFor(file).updateAheadBehind(index, workTree, modified)) {
                return;
            }
        }
        notifyListeners();
    }

    @Override
    public void commitChanges(@NotNull File file, boolean position, @NotNull String modified, boolean missing) {
        synchronized (this) {
            BranchStatus f = detailsFor(file);
            f.updatedAt = System.currentTimeMillis();
            // The non-short-circuit & makes all three setters run; the method returns without
            // notifying only when none of them reported a change.
            if (!f.setLocalModifications(position) & !f.setBranch(modified) & !f.setBare(missing)) {
                return;
            }
        }
        notifyListeners();
    }

    @Override
    public void stage(@NotNull File file, boolean modified) {
        synchronized (this) {
            if (!detailsFor(file).setIncomingRemoteCommits(modified)) {
                return;
            }
        }
        notifyListeners();
    }

    @Override
    public void unstage(@NotNull File file, boolean added) {
        synchronized (this) {
            BranchStatus f = detailsFor(file);
            // Notifies on every call, whatever the new count.
            f.count = f.count + (added ? 1 : -1);
        }
        notifyListeners();
    }

    @Override
    public void discard(@NotNull File file, boolean dropped) {
        synchronized (this) {
            detailsFor(file).dirty = dropped;
        }
        notifyListeners();
    }

    @Override
    public void track(@NotNull File file) {
        // The time is taken before locking, and these three timestamp updates notify no listener.
        long now = System.currentTimeMillis();
        synchronized (this) {
            detailsFor(file).updatedAt = now;
        }
    }

    @Override
    public void untrack(@NotNull File file) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            detailsFor(file).checkedAt = now;
        }
    }

    @Override
    public void revert(@NotNull File file) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            detailsFor(file).accessedAt = now;
        }
    }

    /**
     * The repository roots the cache holds details for.
     */
    @NotNull
    public synchronized Set<File> getKnownRoots() {
        // A copy, so callers can iterate it without holding the lock.
        return new HashSet<File>(details.keySet());
    }

    /**
     * Records the Git executable; returns whether it differs from the one recorded before.
     */
    public synchronized boolean updateGitExecutable(@Nullable File gitExecutable) {
        // Objects.equals treats two nulls as equal, so clearing an executable that is already
        // unset returns false.
        if (Objects.equals(this.gitExecutable, gitExecutable)) {
            return false;
        }
        this.gitExecutable = gitExecutable;
        return true;
    }

    @Override
    public synchronized void addListener(@NotNull Callback5 listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(@NotNull Callback5 listener) {
        listeners.remove(listener);
    }

    public void save() throws IOException {
        try {
            XmlDocumentIo.write(XmlDocumentIo.toDocument(this, "Cache", registry), root);
        } catch (DataException e) {
            // Serialization errors go to Assertions.exception; only IO errors from writing reach
            // the caller.
            Assertions.exception(e);
        }
    }

    private BranchStatus detailsFor(File file) {
        BranchStatus f = (BranchStatus)details.get(file);
        if (f == null) {
            f = new BranchStatus();
            details.put(file, f);
        }
        return f;
    }

    private void notifyListeners() {
        Collection listeners;
        synchronized (this) {
            // Copies under the lock and invokes the listeners outside it, so a listener may add or
            // remove listeners or call back into the cache without a concurrent modification.
            listeners = new ArrayList(this.listeners);
        }
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            Callback5 listener = (Callback5)iterator.next();
            listener.invoke();
        }
    }

    @NotNull
    private static ClassIdentifierRegistry createRegistry(File file) {
        DefaultRegistry r = new DefaultRegistry();
        // The cache factory binds new instances to the same file and registry, so a loaded cache
        // saves back where it came from.
        r.register("RepositoryDetailsCache", DetailsCache.class, () -> new DetailsCache(file, r));
        r.register("Details", BranchStatus.class, () -> new BranchStatus());
        return r;
    }

    @Override
    public synchronized void writeTo(@NotNull ValueWriter writer) throws DataException {
        List roots = new ArrayList(details.keySet());
        // Sorting keeps the written order stable from one save to the next.
        Collections.sort(roots);
        writer.putString("gitExecutable", gitExecutable != null ? gitExecutable.getPath() : null);
        SettingsCodec.writeFileList(writer, "roots", roots);
        for (Iterator iterator = roots.iterator(); iterator.hasNext();) {
            File root = (File)iterator.next();
            BranchStatus f = (BranchStatus)details.get(root);
            // Each root's details go under a key made from its path, for example
            // root-/home/u/repo.
            writer.putPersistable("root-" + root.getPath(), f);
        }
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        String executable = reader.getString("gitExecutable", null);
        gitExecutable = executable != null ? new File(executable) : null;
        for (Iterator iterator = SettingsCodec.readFileList(reader, "roots").iterator(); iterator.hasNext();) {
            File root = (File)iterator.next();
            // Roots listed without a stored details entry are skipped; entries read here are added
            // to whatever the map already holds.
            BranchStatus f = (BranchStatus)reader.getPersistable("root-" + root.getPath(), (Persistable)null);
            if (f != null) {
                details.put(root, f);
            }
        }
    }

}
