/*
 * Holds a list of commits together with the first non-null label among them, which getMessageText
 * returns. Both single-commit getters return the commit only when the list has exactly one entry.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitSelection2 implements CommitSelection3 {
    /**
     * Has no commits, so its label is null and both single-commit getters return null.
     */
    public static final CommitSelection2 EMPTY = new CommitSelection2(Collections.emptyList());
    private final List commits;
    private final String branchName;

    public CommitSelection2(@NotNull List commits) {
        // Kept as given, not copied; getCommits only wraps it in an unmodifiable view.
        this.commits = commits;
        String branchName = null;

        // Takes the first non-null branch name among the commits.
        for (CommitEntry commit : (List<CommitEntry>) commits) {
            if (branchName == null) {
                branchName = commit.getLabel();
            }
        }

        this.branchName = branchName;
    }

    @Nullable
    public CommitEntry getSingleCommitEntry() {
        return this.commits.size() == 1 ? (CommitEntry)this.commits.iterator().next() : null;
    }

    @Override
    @NotNull
    public List getCommits() {
        return Collections.unmodifiableList(this.commits);
    }

    @Override
    @Nullable
    public String getMessageText() {
        return this.branchName;
    }

    @Override
    @Nullable
    public CommitInfo4 getSingleCommit() {
        return this.getSingleCommitEntry();
    }
}
