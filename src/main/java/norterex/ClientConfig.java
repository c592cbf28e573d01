/*
 * Holds the settings a ClientEnvironment reads when it is built: the Git executable, a directory,
 * the repository pool and the remote session options. It also acts as the GitExecutableProvider2
 * by returning the stored executable.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class ClientConfig implements GitExecutableProvider2 {
    private final GitExecutable gitExecutable;
    private final File directory;
    private final RepositoryManager pool;
    private final RemoteSessionHandler svnOptions;

    public ClientConfig(@NotNull GitExecutable gitExecutable, @NotNull File directory, @NotNull RepositoryManager pool, @NotNull RemoteSessionHandler svnOptions) {
        this.gitExecutable = gitExecutable;
        this.directory = directory;
        this.pool = pool;
        this.svnOptions = svnOptions;
    }

    @Override
    @NotNull
    public GitExecutable getGitExecutable() {
        return this.gitExecutable;
    }

    public File getDirectory() {
        return this.directory;
    }

    public RepositoryManager getPool() {
        return this.pool;
    }

    public RemoteSessionHandler getSvnOptions() {
        return this.svnOptions;
    }
}
