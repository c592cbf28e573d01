package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Push target made of a branch and an optional pre-resolved commit. When the commit is null, it is
 * resolved from the branch at check time.
 */
public class PushTarget2 {
    private final Branch2 commit;
    private final BlameResult branch;

    public PushTarget2(@Nullable Branch2 commit, @Nullable BlameResult branch) {
        super();
        this.commit = commit;
        this.branch = branch;
    }

    @Override
    public String toString() {
        // Prints the commit, then the branch in parentheses.
        return this.branch + "(" + this.commit + ")";
    }

    @Nullable
    public Branch2 getCommit() {
        return this.commit;
    }

    @Nullable
    public BlameResult getBranch() {
        return this.branch;
    }
}
