/*
 * Declares per-repository decisions: whether it is supported, whether a config flag permits an
 * override, which JGit FS to use, and per-file tracking and visibility. DEFAULT holds a
 * DefaultRepoPolicy.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;

public interface RepoPolicy
{
    public static RepoPolicy DEFAULT = new DefaultRepoPolicy();

    public boolean isSupported();

    public boolean isOverrideAllowed(final GitSvnRepository repository,
                                     final String path,
                                     final String name,
                                     final boolean folderHost);

    public FS getFS();

    public boolean isTrackable(final File file);

    public boolean isVisible(final File file);
}
