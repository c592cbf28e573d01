package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers, for the duration of a session, the branch that a rebase of a repository's current
 * branch is to go back to; one store per repository directory and current branch.
 */
public class RebaseHeadStore {

    private static final Map<String, BranchName> branches = new HashMap<>();

    private final String key;

    private RebaseHeadStore(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public static RebaseHeadStore forRepository(@NotNull File directory, @Nullable BranchName currentBranch) {
        return new RebaseHeadStore(directory.getAbsolutePath() + '\0' + Objects.toString(currentBranch));
    }

    @Nullable
    public BranchName getBranch() {
        synchronized (branches) {
            return branches.get(key);
        }
    }

    public void setBranch(@Nullable BranchName branch) {
        synchronized (branches) {
            branches.put(key, branch);
        }
    }

    /**
     * Forgets this store's entry.
     */
    public void clear() {
        synchronized (branches) {
            branches.remove(key);
        }
    }
}
