package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Converts between the SVN bridge's ref names (GitRef) and the branch names (BranchName) of the
 * rest of the application; both hold the full ref name, such as "refs/heads/main".
 */
public final class RefNames {

    private RefNames() {
    }

    @NotNull
    public static BranchName toBranch(@NotNull GitRef ref) {
        return BranchName.of(ref.getName());
    }

    @NotNull
    public static GitRef toRef(@NotNull BranchName branch) {
        return GitRef.forFullName(branch.getPath());
    }
}
