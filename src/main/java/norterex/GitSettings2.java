/*
 * Holds the git executable, a system git-flow flag and an SSH client flag, and inherits a
 * recent-files list from RecentFiles. Replacing the executable moves the old one into that list
 * and clears the GitExecutable cache. writeTo and readFrom store the fields under fixed keys, and
 * they store the list under the same key as the executable.
 */
package norterex;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitSettings2 extends RecentFiles implements Persistable {

    private File gitExe;
    private boolean useOwnSshClient;
    private boolean useSystemGitFlow;

    public @Nullable File getGitExe() {
        return this.gitExe;
    }

    /**
     * Does nothing when old and new are equal, including when both are null; otherwise a non-null
     * old path is added to the recent files before it is replaced.
     */
    public void setGitExe(@Nullable File gitExe) {
        if(!Objects.equals(this.gitExe, gitExe)) {
            if(this.gitExe != null) {
                this.addFile(this.gitExe);
            }

            this.gitExe = gitExe;
            GitExecutable.clearCache();
        }

    }

    public List getRepositoryPaths() {
        return this.listEntries(this.gitExe);
    }

    /**
     * Each element must be a File, or the cast in the loop throws ClassCastException; each file is
     * passed to addFile, and nothing is cleared first.
     */
    public void setRepositoryPaths(List files) {
        for (File file : (List<File>) files) {
            this.addFile(file);
        }
    }

    public boolean isUseOwnSshClient() {
        return this.useOwnSshClient;
    }

    public boolean isUseSystemGitFlow() {
        return this.useSystemGitFlow;
    }

    public void setUseSystemGitFlow(boolean useSystemGitFlow) {
        this.useSystemGitFlow = useSystemGitFlow;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) {
        if (writer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            SettingsCodec.writeFile(writer, "gitExe", this.gitExe);
            this.save(writer, "gitExe");
            writer.putBoolean("useSystemGitFlow", this.useSystemGitFlow);
        }
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        if (reader == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.gitExe = SettingsCodec.readFile(reader, "gitExe", this.gitExe);
            this.load(reader, "gitExe");
            this.useOwnSshClient = reader.getBoolean("useOwnSshClient", this.useOwnSshClient);
            this.useSystemGitFlow = reader.getBoolean("useSystemGitFlow", this.useSystemGitFlow);
        }
    }
}
