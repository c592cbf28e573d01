/*
 * Supplies a root directory and creates the ChannelSession through which a repository directory is
 * queried. The command hook and script runner may be null; HgRepository.open passes null for both.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WorkingDirProvider {
    public abstract File getRootDirectory();

    @NotNull
    protected abstract ChannelSession createState(@NotNull File file, @Nullable CommandHook commandHook, @Nullable ScriptRunner scriptRunner) throws NorteRexException;
}
