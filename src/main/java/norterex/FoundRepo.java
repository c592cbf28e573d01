/*
 * Holds one repository found on disk, plus the static logic that merges search hits and registers
 * the chosen ones in a ClientContext. addRepository keeps a result list free of hits that share a
 * canonical directory, preferring the shallower, shorter path and moving any checkbox selection to
 * the entry that is kept. registerAll and registerGrouped both sort by modification time, reuse
 * repositories the context already knows, create the rest under a write lock and save. registerAll
 * derives unique flat names from trailing path segments, while registerGrouped builds a group tree
 * from parent folders through createFolderNode and addGroup.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * No equals or hashCode is overridden, so the HashMaps, the selected HashSet and retainAll treat
 * two instances as equal only when they are the same object.
 */
public final class FoundRepo {
    /**
     * Text from DefaultPathConverter for path; shown in the table and ranked by compareRepos when
     * duplicates meet.
     */
    @NotNull
    public final String displayName;

    @NotNull
    public final File path;
    @NotNull
    public final File canonicalFile;
    /**
     * True when the detector reported a repository container, false for a plain repository; passed
     * on to the repository creation calls.
     */
    public final boolean recursive;
    public final long lastModified;

    /**
     * Adds after unless an entry with the same canonical file exists, and returns true only when
     * the list changed. Example: /home/u/repo and /home/u/links/repo resolve to one directory; the
     * first has fewer separators, so if it arrives second it replaces the other, and if it arrived
     * first the second is rejected. A duplicate with an identical path, or a tie in compareRepos,
     * keeps the existing entry.
     */
    public static boolean addRepository(@NotNull FoundRepo after, @NotNull List<FoundRepo> repositories, @Nullable Set<FoundRepo> selected) {
        FoundRepo before = findByRoot(after.canonicalFile, repositories);
        if (before != null) {
            if (Objects.equals(before.path, after.path)) {
                return false;
            } else if (compareRepos(after, before) < 0) {
                repositories.remove(before);
            } else {
                return false;
            }
        }

        repositories.add(after);

        // A replacement stays checked only if the entry it replaced was checked.
        if (selected != null) {
            if (before == null) {
                // new repository, automatically add
                selected.add(after);
            } else if (selected.remove(before)) {
                // replace the selected repository to make
                // sure it's added in the result
                selected.add(after);
            }
        }

        return true;
    }

    /**
     * Names each new entry after its trailing path segments, creates it, moves the created ones to
     * recently used in ascending lastModified order and saves. It sorts and removes elements from
     * the caller's list, so that list must be mutable.
     */
    public static void registerAll(@NotNull ClientContext context, @NotNull List<FoundRepo> repositories) {
        Comparator<FoundRepo> orderByMtime = (left, right) -> Comparisons.compareLongs(left.lastModified, right.lastModified);
        repositories.sort(orderByMtime);

        context.writeLock();
        try {
            Map<FoundRepo, Repository> reposToRepos = new HashMap<>();
            // Already registered paths are mapped to their existing Repository and dropped from
            // the list, so the naming passes and the recently-used loop only see new entries.
            for (Iterator<FoundRepo> it = repositories.iterator(); it.hasNext(); ) {
                FoundRepo repo = it.next();
                Repository root = context.findRepository(repo.path);
                // already a registered repository!
                if (root != null) {
                    reposToRepos.put(repo, root);
                    it.remove();
                }
            }

            // Start with a tight folder nesting level but gradually
            // relax it until we have unique simple names.
            final int MAX_FOLDER_NESTING_LEVEL = 2;
            // Example: /a/x/repo and /b/y/repo both give "repo" at level 0, then "x - repo" and "y
            // - repo" at level 1, which are unique. At level 2 every remaining bucket is accepted,
            // even if its name is still shared.
            for (int level = 0; level <= MAX_FOLDER_NESTING_LEVEL; ++level) {
                Map<String, List<FoundRepo>> names = new HashMap<>();

                // Group repositories by simple name.
                for (FoundRepo repo : repositories) {
                    // already mapped, skip
                    if (reposToRepos.get(repo) != null) {
                        continue;
                    }

                    // Forward slashes and no trailing separator let lastIndexOf('/') find the
                    // final segment on any platform.
                    String path = FileUtils2.removeTrailingSeparator(repo.path.getAbsolutePath()).replace(File.separatorChar, '/');

                    int simpleNameStart = path.lastIndexOf('/');
                    if (simpleNameStart > 0) {
                        for (int i = 0; i < level; ++i) {
                            int tmp = path.lastIndexOf('/', simpleNameStart - 1);
                            if (tmp < 0) {
                                // Reached the root dir.
                                break;
                            }
                            simpleNameStart = tmp;
                        }
                    }

                    String compressedPath;
                    // No separator keeps the whole path; otherwise the text after the chosen
                    // separator is used, e.g. "/a/x/repo" at level 1 gives "x/repo", turned into
                    // "x - repo" below.
                    if (simpleNameStart >= 0) {
                        compressedPath = path.substring(simpleNameStart + 1);
                    } else {
                        compressedPath = path;
                    }
                    compressedPath = TextUtils.replaceAll(compressedPath, "/", " - ");

                    List<FoundRepo> bucket = names.get(compressedPath);
                    if (bucket == null) {
                        bucket = new ArrayList<>();
                        names.put(compressedPath, bucket);
                    }

                    bucket.add(repo);
                }

                // Find unique names.
                for (Iterator<Map.Entry<String, List<FoundRepo>>> it = names.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, List<FoundRepo>> entry = it.next();
                    String simpleName = entry.getKey();
                    List<FoundRepo> bucket = entry.getValue();

                    // Found unique simple name!
                    if (level >= MAX_FOLDER_NESTING_LEVEL || bucket.size() <= 1) {
                        // Removing settled buckets lets the map become empty and end the loop
                        // early; buckets still in it are retried at the next level with a longer
                        // name.
                        it.remove();

                        for (FoundRepo repo : bucket) {
                            RepositoryGroup group = context.findGroupForFile(repo.path, (RepositoryStateTracker) null);
                            Repository root = context.createRepository(simpleName, repo.path, repo.recursive);
                            context.setRepositoryGroup(root, group);
                            reposToRepos.put(repo, root);
                        }
                    }
                }

                // We mapped all repositories to simple names.
                if (names.isEmpty()) {
                    break;
                }
            }

            for (FoundRepo repo : repositories) {
                Repository root = reposToRepos.get(repo);
                if (root != null) {
                    context.moveToRecentlyUsed(Collections.singleton(root));
                }
            }

            context.save();
        } finally {
            context.writeUnlock();
        }
    }

    /**
     * Registers new entries in a group tree mirroring their parent folders, each named after its
     * own directory. Example: if all sit in /work, no groups are made; with /work/a and /src/b,
     * top-level groups for /work and /src are created. Like registerAll it sorts and trims the
     * caller's list and works under the write lock.
     */
    public static void registerGrouped(@NotNull ClientContext mainView, @NotNull List<FoundRepo> repositories) {
        Comparator<FoundRepo> orderByMtime = (left, right) -> Comparisons.compareLongs(left.lastModified, right.lastModified);
        repositories.sort(orderByMtime);

        mainView.writeLock();
        try {
            Map<FoundRepo, Repository> mapped = new HashMap<>();
            // register already existing
            for (Iterator<FoundRepo> it = repositories.iterator(); it.hasNext(); ) {
                FoundRepo repo = it.next();
                Repository root = mainView.findRepository(repo.path);
                // if this repository is already registered, just replace the root with
                // the existing one
                if (root != null) {
                    mapped.put(repo, root);
                    it.remove();
                }
            }

            Map<File, List<FoundRepo>> foldersToRepos = new HashMap<>();
            for (FoundRepo repo : repositories) {
                // Paths without a parent get the null key, handled below as ungrouped entries.
                File parentDir = repo.path.getParentFile();
                List<FoundRepo> contents = foldersToRepos.get(parentDir);
                if (contents == null) {
                    contents = new ArrayList<>();
                    foldersToRepos.put(parentDir, contents);
                }
                contents.add(repo);
            }

            if (foldersToRepos.size() == 1) {
                // all repositories share the same parent dir - no need for groups
                for (FoundRepo repo : repositories) {
                    mapped.put(repo, mainView.createRepository(repo.path.getName(), repo.path, repo.recursive));
                }
            } else {
                // need to create multiple groups.

                // first, add all in the root group
                List<FoundRepo> rootGroup = foldersToRepos.remove(null);
                if (rootGroup != null) {
                    addGroup(rootGroup, null, mainView, mapped);
                }

                // Folder-to-group cache so a shared ancestor group is created only once.
                Map<File, RepositoryGroup> cachedGroups = new HashMap<>();
                while (true) {
                    // each processed folder is removed from the map - terminates
                    Iterator<File> it = foldersToRepos.keySet().iterator();
                    if (!it.hasNext()) {
                        break;
                    }
                    File dir = ( it.next() );
                    createFolderNode(dir, foldersToRepos, mainView, cachedGroups, mapped);
                }
            }

            for (FoundRepo repo : repositories) {
                Repository root = mapped.get(repo);
                if (root != null) {
                    mainView.moveToRecentlyUsed(Collections.singleton(root));
                }
            }

            mainView.save();
        } finally {
            mainView.writeUnlock();
        }
    }

    public FoundRepo(@NotNull File path, @NotNull File canonicalFile, boolean recursive, long lastModified) {
        this.path = path;
        this.canonicalFile = canonicalFile;
        this.recursive = recursive;
        this.lastModified = lastModified;
        this.displayName = DefaultPathConverter.create().toPath(path);
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Returns the group for folder, or the nearest ancestor group (possibly null) when folder
     * itself holds no entries. Parents are resolved first so each group is created under its
     * parent; folders without entries get no group. Each folder with entries is removed from
     * contents, which is what ends the caller's loop.
     */
    @Nullable
    private static RepositoryGroup createFolderNode(@NotNull File folder, @NotNull Map<File, List<FoundRepo>> contents, @NotNull ClientContext context, @NotNull Map<File, RepositoryGroup> cachedGroups,
                                                    @NotNull Map<FoundRepo, Repository> mapped) {
        RepositoryGroup parent = null;
        File parentDir = folder.getParentFile();
        if (parentDir != null) {
            parent = cachedGroups.get(parentDir);
            if (parent == null) {
                // recursively create parent group
                parent = createFolderNode(parentDir, contents, context, cachedGroups, mapped);
            }
        }

        List<FoundRepo> rootedRepos = contents.remove(folder);
        if (rootedRepos == null) {
            // no group needs to be created, just chain to the parent
            return parent;
        }

        // create a new group
        String name;
        // A filesystem root has an empty name and a top-level group has no parent, so both are
        // titled with the full display path.
        if (folder.getName().isEmpty() || parent == null) {
            name = PathPrefixMap.toDisplayPath(folder);
        } else {
            name = folder.getName();
        }

        RepositoryGroup group = context.createGroup(name, parent);
        cachedGroups.put(folder, group);

        addGroup(rootedRepos, group, context, mapped);

        return group;
    }

    private static void addGroup(@NotNull List<FoundRepo> rootedRepos, @Nullable RepositoryGroup group, @NotNull ClientContext context, @NotNull Map<FoundRepo, Repository> mapped) {
        for (FoundRepo repo : rootedRepos) {
            Repository standardRepo = context.createRepositoryInGroup(repo.path.getName(), repo.path, repo.recursive, group);
            mapped.put(repo, standardRepo);
        }
    }

    @Nullable
    private static FoundRepo findByRoot(@NotNull File root, @NotNull List<FoundRepo> repositories) {
        for (FoundRepo repository : repositories) {
            if (Objects.equals(repository.canonicalFile, root)) {
                return repository;
            }
        }
        return null;
    }

    /**
     * Prefers fewer separators in displayName, then the shorter text; a negative result means left
     * wins. Backslashes count too, so C:\a\b (2) ranks before C:\a\b\c (3).
     */
    private static int compareRepos(@NotNull FoundRepo left, @NotNull FoundRepo right) {
        int lv = TextUtils.countChar(left.displayName.replace("\\", "/"), '/');
        int rv = TextUtils.countChar(right.displayName.replace("\\", "/"), '/');
        if (lv != rv) {
            return Comparisons.compareInts(lv, rv);
        }

        return Comparisons.compareInts(left.displayName.length(), right.displayName.length());
    }
}
