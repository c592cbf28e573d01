/*
 * Supplies the default RepoPolicy: it always reports support, reads override permission from the
 * repository's Git config, and hands out the shared DelegatingFS.
 */
package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;

final class DefaultRepoPolicy implements RepoPolicy
{
    @Override
    public boolean isSupported()
    {
        return true;
    }

    @Override
    public boolean isOverrideAllowed(final GitSvnRepository repository,
                                     final String path,
                                     final String name,
                                     final boolean folderHost)
    {
        // Uses JGit Config.getBoolean with path as the section, no subsection and name as the key,
        // so an unset key yields false; folderHost plays no part.
        return repository.getGitConfig().getBoolean(path, null, name, false);
    }

    @Override
    public FS getFS()
    {
        return DelegatingFS.INSTANCE;
    }

    @Override
    public boolean isTrackable(final File file)
    {
        // Same answer for every file: false whenever GitSvnRepository is restricted.
        return !GitSvnRepository.isWindows();
    }

    @Override
    public boolean isVisible(final File file)
    {
        // Same rule as isTrackable: every file is hidden when isWindows returns true.
        return !GitSvnRepository.isWindows();
    }
}
