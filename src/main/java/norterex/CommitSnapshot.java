/*
 * Holds one commit's id, a time value, parent ids, the tree entries it changes, the JGit RevCommit
 * and a set of branch names. The constructor demands at least one change. The arrays and the set
 * are stored and returned as passed, so callers share them with the snapshot.
 */
package norterex;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

public final class CommitSnapshot {
    private final TextSource2 id;
    private final long time;
    private final TextSource2[] parents;
    private final TreeEntry[] changes;
    private final RevCommit commit;
    private final Set<String> branches;

    CommitSnapshot(@NotNull TextSource2 id, long time, @NotNull TextSource2[] parents, @NotNull TreeEntry[] changes, @NotNull RevCommit commit, Set<String> branches) {
        // An empty changes array is rejected by Assertions.check here.
        Assertions.check(changes.length >= 1);
        this.id = id;
        this.time = time;
        this.parents = parents;
        this.changes = changes;
        this.commit = commit;
        this.branches = branches;
    }

    public String toString() {
        // Prints both the stored time and the RevCommit's own commit time, which are separate
        // values.
        return this.id + "@" + this.time + " [" + Arrays.toString(this.parents) + "] " + this.commit.getCommitTime() + " " + this.commit.getShortMessage();
    }

    @NotNull
    public TextSource2 getId() {
        return this.id;
    }

    public long getTime() {
        return this.time;
    }

    @NotNull
    public TreeEntry[] getChanges() {
        TreeEntry[] result = this.changes;
        return result;
    }

    @NotNull
    public TextSource2[] getParents() {
        return this.parents;
    }

    @NotNull
    public RevCommit getCommit() {
        RevCommit result = this.commit;
        return result;
    }

    public Set<String> getBranches() {
        return this.branches;
    }

}
