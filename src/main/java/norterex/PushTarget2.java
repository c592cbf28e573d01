/*
 * Value pair for one push target, a BranchName and an optional preset TextSource2, both nullable;
 * ResolvableIssuesTask skips a null BranchName and resolves the branch itself when the TextSource2
 * is null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class PushTarget2 {
    private final BranchName commit;
    private final TextSource2 branch;

    public PushTarget2(@Nullable BranchName commit, @Nullable TextSource2 branch) {
        super();
        this.commit = commit;
        this.branch = branch;
    }

    @Override
    public String toString() {
        return this.branch + "(" + this.commit + ")";
    }

    @Nullable
    public BranchName getCommit() {
        return this.commit;
    }

    @Nullable
    public TextSource2 getBranch() {
        return this.branch;
    }
}
