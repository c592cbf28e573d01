package norterex;

import java.io.File;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.jgit.lib.Constants;
import org.jetbrains.annotations.NotNull;

/**
 * What a repository on disk holds beside itself, as found by looking at its work tree and git
 * directory.
 */
public class RepositoryLayout {
    private final Set<LayoutFlag> flags;

    private RepositoryLayout(@NotNull Set<LayoutFlag> flags) {
        this.flags = flags;
    }

    /**
     * Submodules count as present when the work tree has a .gitmodules file or the git directory
     * keeps submodule repositories under modules/.
     */
    @NotNull
    public static RepositoryLayout detect(@NotNull File workTree, @NotNull File gitDir) {
        Set<LayoutFlag> flags = EnumSet.noneOf(LayoutFlag.class);
        if (new File(workTree, Constants.DOT_GIT_MODULES).isFile() || new File(gitDir, Constants.MODULES).isDirectory()) {
            flags.add(LayoutFlag.SUBMODULES);
        }
        return new RepositoryLayout(flags);
    }

    public boolean has(@NotNull LayoutFlag flag) {
        return this.flags.contains(flag);
    }
}
