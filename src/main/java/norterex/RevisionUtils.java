/*
 * Helpers for working out where a branch path's history starts and how a change set relates to a
 * branch layout. findMinimalRevision runs the repository search for a remote and then points the
 * repository back at the remote URL, because the search can move it to the root.
 * hasChangesInLayout and notifyCopies walk the changed paths of one ChangeSource: the first tests
 * for any overlap with the layout, and the second reports copies made from fetched paths into
 * paths outside the fetch bindings.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNRevision;

public class RevisionUtils {
    public static long findMinimalRevision(@NotNull SvnRemote remote, long minRevision) throws GitException {
        SVNRepository repo = remote.getRepository();

        long result;
        try {
            // The remote's resolved URL is passed as the root, so the search only asks the server
            // for the root when that URL is null.
            result = findMinimalRevisionInRepository(repo, remote.getUrl().getSvnUrl(), minRevision, remote.getResolvedUrl().getSvnUrl());
        } finally {
            try {
                // Runs even when the search throws, since the search may already have moved the
                // repository to the root.
                repo.setLocation(remote.getUrl().getSvnUrl(), false);
            } catch (SVNException e) {
                throw GitException.wrap(e);
            }
        }

        return result;
    }

    /**
     * Returns the earliest revision at which the base path's own history and the root history of
     * changes touching that path disagree. It returns -1 when the base URL is the root itself or
     * when both revision lists run out without a difference.
     */
    public static long findMinimalRevisionInRepository(@NotNull SVNRepository repository, @NotNull SVNURL baseUrl, long headRevision, @Nullable SVNURL baseUrlUUID) throws GitException {
        try {
            SVNURL headUrlUUID = baseUrlUUID;
            if (baseUrlUUID == null) {
                headUrlUUID = repository.getRepositoryRoot(true);
            }

            // A base URL equal to the root has no separate start, so -1 is returned before any log
            // call.
            if (headUrlUUID.equals(baseUrl)) {
                return -1L;
            }

            String relativePath = PathUtils3.relativePathBetween(SvnUrl.wrap(headUrlUUID), SvnUrl.wrap(baseUrl));
            // An invalid revision number, such as a negative one, makes the search run up to the
            // latest revision.
            if (!SVNRevision.isValidRevisionNumber(headRevision)) {
                headRevision = repository.getLatestRevision();
            }

            // Logs the base path from 0 to headRevision with changed paths and strict node
            // history, in ascending order, so the first entry is the earliest revision of the base
            // path. An empty log makes next() throw NoSuchElementException.
            Collection headLogEntries = repository.log(new String[]{""}, (Collection) null, 0L, headRevision, true, true);
            SVNLogEntry headEntry = (SVNLogEntry) headLogEntries.iterator().next();
            repository.setLocation(headUrlUUID, false);
            // The root is then logged over the same span, starting at that earliest base revision.
            Collection revisionLogEntries = repository.log(new String[]{""}, (Collection) null, headEntry.getRevision(), headRevision, true, true);
            Collection relevantRevisions = new ArrayList(headLogEntries.size());

            for (SVNLogEntry logEntry : (Collection<SVNLogEntry>) revisionLogEntries) {
                Map changedPaths = logEntry.getChangedPaths();
                if (changedPaths.size() == 0) {
                    continue;
                }

                // The inner loop stops at the first changed path that is related to relativePath;
                // unrelated paths are skipped.
                for (Map.Entry entry : (Set<Map.Entry>) changedPaths.entrySet()) {
                    String fileName = (String) entry.getKey();
                    SVNLogEntryPath pathEntry = (SVNLogEntryPath) entry.getValue();
                    if (fileName.startsWith("/")) {
                        fileName = fileName.substring("/".length());
                    }

                    if (fileName.equals(relativePath)) {
                        relevantRevisions.add(logEntry);
                        break;
                    }

                    if (PathUtils3.isAncestor(relativePath, fileName, true)) {
                        // Under relativePath, a change of type 65, 82 or 77 marks the revision
                        // only if it has a copy source. Type 68 discards every revision gathered
                        // so far, and any other type ends the scan of this entry without adding
                        // it.
                        if (pathEntry.getType() != 65 && pathEntry.getType() != 82 && pathEntry.getType() != 77) {
                            if (pathEntry.getType() == 68) {
                                relevantRevisions.clear();
                            }
                            break;
                        }

                        if (pathEntry.getCopyPath() == null) {
                            break;
                        }

                        relevantRevisions.add(logEntry);
                        break;
                    }

                    // A change to an ancestor of relativePath marks the revision.
                    if (PathUtils3.isAncestor(fileName, relativePath, true)) {
                        relevantRevisions.add(logEntry);
                        break;
                    }
                }
            }

            // Entries without changed paths are dropped here as in the root loop, so both lists
            // are filtered the same way.
            Collection filteredLogEntries = new ArrayList();
            for (SVNLogEntry logEntry : (Collection<SVNLogEntry>) headLogEntries) {
                if (logEntry.getChangedPaths().size() != 0) {
                    filteredLogEntries.add(logEntry);
                }
            }

            // Walk both revision lists in ascending order until a revision turns up that only the root history has
            boolean isReplaced = true;
            boolean hasProperty = true;
            long commit;
            Iterator headIter = filteredLogEntries.iterator();
            Iterator targetIter = relevantRevisions.iterator();
            boolean headAvailable = false;
            boolean targetAvailable = false;
            SVNLogEntry headLogEntry = null;
            SVNLogEntry targetLogEntry = null;

            // isReplaced means the last step consumed the head entry and hasProperty the target
            // entry, so only the consumed side advances. An exhausted side counts as -1 and is
            // left out of the minimum.
            do {
                if (isReplaced) {
                    headAvailable = headIter.hasNext();
                    if (headAvailable) {
                        headLogEntry = (SVNLogEntry) headIter.next();
                    }
                }

                if (hasProperty) {
                    targetAvailable = targetIter.hasNext();
                    if (targetAvailable) {
                        targetLogEntry = (SVNLogEntry) targetIter.next();
                    }
                }

                if (!headAvailable && !targetAvailable) {
                    return -1L;
                }

                long currentHeadRev;
                if (headAvailable) {
                    currentHeadRev = headLogEntry.getRevision();
                } else {
                    currentHeadRev = -1L;
                }

                long currentTargetRev;
                if (targetAvailable) {
                    currentTargetRev = targetLogEntry.getRevision();
                } else {
                    currentTargetRev = -1L;
                }

                if (currentHeadRev == -1L) {
                    commit = currentTargetRev;
                } else if (currentTargetRev == -1L) {
                    commit = currentHeadRev;
                } else {
                    commit = Math.min(currentHeadRev, currentTargetRev);
                }

                isReplaced = commit == currentHeadRev;
                hasProperty = commit == currentTargetRev;
                // A revision only in the base history returns here, and one only in the root list
                // ends the loop below. Head 5, 8, 12 against target 5, 8, 10 matches twice, then
                // 10 is target-only and is returned; head 5, 9 against target 5, 11 returns 9.
                if (isReplaced && !hasProperty) {
                    return commit;
                }
            } while (isReplaced || !hasProperty);

            return commit;
        } catch (SVNException e) {
            throw GitException.wrap(e);
        }
    }

    /**
     * Returns true at the first changed path that lies under a layout binding or matches one with
     * the false flag, and false for an empty change set. Each check is logged at debug level.
     */
    public static boolean hasChangesInLayout(ChangeSource oldTreeChanges, BaseTree layout) {
        for (String changePath : (Set<String>) oldTreeChanges.getCommitRef().getEntryPaths()) {
            Diagnostics.getLogger().debug("Checking path \"" + changePath + "\" for changes within layout");
            if (layout.findNearestBinding(changePath) != null) {
                Diagnostics.getLogger().debug("It is inside the layout");
                return true;
            }

            Diagnostics.getLogger().debug("It is not inside the layout");
            Diagnostics.getLogger().debug("Checking path \"" + changePath + "\" for changes related to the layout");
            if (layout.matchesAnyBinding(changePath, false)) {
                Diagnostics.getLogger().debug("The changes are related");
                return true;
            }

            Diagnostics.getLogger().debug("The changes are unrelated");
        }

        return false;
    }

    /**
     * A null visitor returns before the changes are read.
     */
    protected static void notifyCopies(@NotNull BaseTree layout, @NotNull ChangeSource changes, @Nullable TimedNameVisitor visitor) {
        if (visitor == null) {
            return;
        }

        ChangeList sChanges = changes.getCommitRef();
        for (String changePath : (Set<String>) sChanges.getEntryPaths()) {
            ChangeEntry2 change = sChanges.getEntry(changePath);
            String copyFrom = change.getRawCopyFromPath();
            // Reports a change only when its copy source is inside a fetch binding and the changed
            // path itself is outside every fetch binding. The visitor gets the path, the change
            // set's time, and the source path and revision.
            if (copyFrom != null && layout.findFetchBinding(copyFrom) != null && layout.findFetchBinding(changePath) == null) {
                visitor.visit(changePath, changes.getTimeMillis(), copyFrom, change.getCopyFromRevision());
            }
        }
    }
}
