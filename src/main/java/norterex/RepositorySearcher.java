/*
 * Walks directories depth-first and reports each repository the detector recognises through
 * onRepositoryFound. search scans the user's home and, on Windows, roots that
 * FileSystemUtils.isRemote accepts, three levels deep; searchFrom scans one directory ten levels
 * deep. Both set searching for their duration and clear cancelled at the start; cancel or a
 * cancelled token stops the walk after the current child. The volatile flags are read by other
 * threads while a walk runs.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class RepositorySearcher {
    private static final Logger2 LOG = LoggerFactory.getLogger("repository.search");

    /**
     * Directories never entered, matched by exact File equality; filled once in the constructor
     * from platform locations.
     */
    private final Set<File> skipDirs;

    private final RepositoryDetector2 detector;

    private volatile boolean searching;
    private volatile boolean cancelled;

    protected abstract void onRepositoryFound(FoundRepo result);

    protected RepositorySearcher(@NotNull RepositoryDetector2 detector) {
        this.skipDirs = new HashSet<>();
        this.detector = detector;

        if (Platform2.isWindows()) {
            for (File root : File.listRoots()) {
                if (FileSystemUtils.isRemote(root)) {
                    skipDirs.add(new File(root, "$Recycle.Bin"));
                }
            }

            String[] systemDirVars = {"ALLUSERSPROFILE", "ProgramData", "ProgramFiles", "ProgramFiles(x86)", "SystemRoot", "TEMP", "TMP", "windir"};
            for (String var : systemDirVars) {
                String value = System.getenv(var);
                if (value != null) {
                    skipDirs.add(new File(value));
                }
            }
        } else if (Platform2.isMac()) {
            skipDirs.add(new File(SystemProps.userHome, "Library"));
        }
    }

    public void search(TextSink resolver) {
        LOG.info( "Starting repository search" );

        // Clearing cancelled here means a cancel issued before the call has no effect.
        cancelled = false;
        searching = true;
        try {
            List<File> toSearch = new ArrayList<>();
            toSearch.add(new File(SystemProps.userHome));

            if (Platform2.isWindows()) {
                for (File root : File.listRoots()) {
                    if (FileSystemUtils.isRemote(root)) {
                        toSearch.add(root);
                    }
                }
            }

            // Start directories use CancelToken.NEVER, so only cancel() stops this search; it then
            // returns without reporting Finished.
            for (File startDir : toSearch) {
                if (cancelled) {
                    return;
                }
                searchRecursive(startDir, resolver, CancelToken.NEVER, 3);
            }

            LOG.info( "Finished repository search" );
            resolver.setText("Finished");
        } finally {
            searching = false;
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public void searchFrom(File directory, TextSink resolver, CancelToken token) {
        cancelled = false;
        searching = true;
        try {
            searchRecursive(directory, resolver, token, 10);
        } finally {
            searching = false;
        }
    }

    /**
     * level counts the directory levels still allowed below directory. Example: starting at 3,
     * children get 2, grandchildren 1, the next 0; a level-0 directory is still tested but not
     * entered. A negative level is passed on unchanged and never reaches 0.
     */
    public void searchRecursive(File directory, TextSink resolver, CancelToken token, int level) {
        LOG.debug("Searching in " + directory);
        resolver.setText( DialogStrings.appendEllipsis( "Checking " + directory.getAbsolutePath() ) );
        // A container is reported together with its sub-repositories, all as recursive, and not
        // entered; a plain repository likewise ends its branch.
        if (detector.isRepositoryContainer(directory)) {
            addFound(directory, true);
            for (File subRepo : detector.getSubRepositories(directory)) {
                addFound(subRepo, true);
            }
            return;
        } else if (detector.isRepository(directory)) {
            addFound(directory, false);
            return;
        } else if (level == 0) {
            // reached maximum search level; nothing found
            return;
        }

        for (File child : FileUtils2.listChildren(directory)) {
            if ( !child.isDirectory() ) {
                continue;
            }

            if( skipDirs.contains( child ) ) {
                LOG.debug("Ignoring " + child);
                continue;
            }

            String name = child.getName();
            if( name.startsWith( "." ) || name.endsWith( "~" ) || child.isHidden()) {
                LOG.debug("Ignoring " + child);
                continue;
            }

            // Checked after every child; a cancelled token is copied into cancelled so isCancelled
            // reports it as well.
            searchRecursive(child, resolver, token, level > 0 ? level - 1 : level);
            if (cancelled) {
                return;
            } else if (token.isCancelled()) {
                cancelled = true;
                return;
            }
        }
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * Roots whose canonical path cannot be resolved are logged and skipped; the cancelled check
     * comes after that lookup, so no hit is reported once cancel() is seen.
     */
    private void addFound(File root, boolean recursive) {
        File canonicalRoot;
        try {
            canonicalRoot = FileUtils2.canonicalFile(root);
        } catch ( IOException e ) {
            LOG.warn( "Ignoring " + root, e );
            return;
        }

        if (cancelled) {
            return;
        }

        long lastModified = Repository.lastModified(root, recursive);
        onRepositoryFound(new FoundRepo(root, canonicalRoot, recursive, lastModified));
    }
}
