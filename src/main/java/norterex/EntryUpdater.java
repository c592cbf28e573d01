package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.WorkingTreeOptions2;

/**
 * Updates the working tree file of a tree entry.
 */
interface EntryUpdater {
    /**
     * Called once per tree entry; the eol attributes must already be collected for this path.
     */
    void update(String path, FileMode mode, CommitHash blobId,
                Repository repo, WorkingTreeOptions2 options,
                RepoPolicy policy, EolAttributeReader eolAttrs);
}
