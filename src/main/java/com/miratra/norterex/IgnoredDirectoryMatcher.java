/*
 * Decides, for each directory under a monitored root, whether file monitoring should skip it
 * because the repository's ignore rules match it. The first exclusion found by any matcher of the
 * same factory also posts a one-time informational notification.
 */
package com.miratra.norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

import norterex.DirectoryExclusion;
import norterex.IgnoreRules;
import norterex.Notification;
import norterex.PathUtils2;
import norterex.GitRepositoryHandle;
import norterex.Severity2;
import norterex.UnixPath;

class IgnoredDirectoryMatcher implements DirectoryExclusion {

    private final File root;
    private final IgnoreRules ignoreRules;
    final IgnoredDirectoryFilterFactory owner;

    public IgnoredDirectoryMatcher(IgnoredDirectoryFilterFactory owner, @Nullable File root, @Nullable IgnoreRules ignoreRules) {
        this.owner = owner;
        this.root = root;
        this.ignoreRules = ignoreRules;
    }

    @Override
    public boolean isDirectoryExcluded(Path dir) {
        // A null root or null rules mean no repository or rules were available, so every directory
        // stays monitored.
        if (root == null || ignoreRules == null) {
            return false;
        }

        // When the directory cannot be made relative to the repository root, it stays monitored.
        UnixPath file = PathUtils2.relativize(root, dir.toFile());
        if (file == null) {
            return false;
        }

        // The .git directory and everything inside it are never excluded, even if an ignore rule
        // would match them.
        if (GitRepositoryHandle.GIT_DIR_NAME.isSameOrAncestorOf(file)) {
            return false;
        }

        if (IgnoreRules.isIgnored(file, true, ignoreRules)) {
            // Locking the shared factory makes the check and the set of the flag one step across
            // all its matchers, so two threads cannot both post the notice.
            synchronized (owner) {
                if (!owner.directoriesExcludedNotified) {
                    owner.directoriesExcludedNotified = true;

                    Notification notification = new IgnoredDirectoryNotification(this,
                            "fileMonitor.directoriesExcluded",
                            null,
                            "Ignored directories are not monitored",
                            Severity2.INFO,
                            null,
                            true,
                            owner.repositoryManager,
                            file,
                            dir);
                    notification.refreshEnabled();
                }
            }

            return true;
        }

        return false;
    }

}
