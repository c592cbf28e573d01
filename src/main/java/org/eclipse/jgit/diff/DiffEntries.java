package org.eclipse.jgit.diff;

import org.eclipse.jgit.lib.AnyObjectId;

/**
 * Opens JGit's package-private factories for added and deleted entries, which rename detection
 * needs for files that come from the working tree rather than from a tree walk.
 */
public class DiffEntries {

    private DiffEntries() {
    }

    /** Entry for a file that was added at path with the given blob. */
    public static DiffEntry add(String path, AnyObjectId id) {
        return DiffEntry.add(path, id);
    }

    /** Entry for a file that was deleted at path, which had the given blob. */
    public static DiffEntry delete(String path, AnyObjectId id) {
        return DiffEntry.delete(path, id);
    }
}
