package norterex;

import java.io.File;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * Reads the configuration of a repository from its common directory, which a linked worktree
 * shares with the main working tree.
 */
final class RefTargets {

    private RefTargets() {
    }

    /**
     * @param gitDir    the git directory of the working tree
     * @param commonDir the directory that holds the repository's config
     */
    @NotNull
    static NorteRexConfig of(@NotNull File gitDir, @NotNull String commonDir) throws NorteRexException {
        return NorteRexConfig.openFromAdminDir(new File(commonDir), FS.DETECTED);
    }
}
