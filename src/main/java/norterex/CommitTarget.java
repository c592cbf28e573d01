/*
 * Immutable value naming what an operation points at: a commit, a branch ref with its commit, a
 * note id, or a global prefix. The constructor is private, so instances come only from the four
 * static factories; each factory fills its own fields and leaves the rest null. Equality, hashing
 * and the text form all use every field.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitTarget {
    @NotNull
    public static CommitTarget ofCommit(@NotNull TextSource2 commit) {
        return new CommitTarget(commit, null, null, null);
    }

    @NotNull
    public static CommitTarget ofRef(@NotNull BranchName branch, @NotNull TextSource2 commit) {
        // The only factory that fills two fields, so two ref targets with the same branch but
        // different commits are unequal.
        return new CommitTarget(commit, branch, null, null);
    }

    @NotNull
    public static CommitTarget ofNoteId(@NotNull ChangeId noteId) {
        return new CommitTarget(null, null, noteId, null);
    }

    @NotNull
    public static CommitTarget ofGlobalPrefix(@NotNull String prefix) {
        return new CommitTarget(null, null, null, prefix);
    }

    private final TextSource2 commit;
    private final BranchName ref;
    private final ChangeId noteId;
    private final String globalPrefix;

    private CommitTarget(@Nullable TextSource2 commit, @Nullable BranchName ref, @Nullable ChangeId noteId, @Nullable String globalPrefix) {
        this.commit = commit;
        this.ref = ref;
        this.noteId = noteId;
        this.globalPrefix = globalPrefix;
    }

    @Override
    public int hashCode() {
        // XORs the field hashes with null counted as 0, which stays consistent with equals because
        // it compares the same four fields.
        return (commit != null ? commit.hashCode() : 0) ^ (ref != null ? ref.hashCode() : 0) ^ (noteId != null ? noteId.hashCode() : 0) ^ (globalPrefix != null ? globalPrefix.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // CommitTarget.
        if (obj != null && obj.getClass() == this.getClass()) {
            CommitTarget other = (CommitTarget) obj;
            return Objects.equals(this.commit, other.commit) && Objects.equals(this.ref, other.ref) && Objects.equals(this.noteId, other.noteId) && Objects.equals(this.globalPrefix, other.globalPrefix);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Lists only the non-null fields, in a fixed order and comma-separated; ofRef(b, c) gives
        // [commit=c,ref=<refName of b>], because the ref prints through refName() rather than its
        // own toString.
        StringBuilder buf = new StringBuilder();
        if (this.commit != null) {
            buf.append("commit=");
            buf.append(this.commit);
        }

        if (this.ref != null) {
            if (buf.length() > 0) {
                buf.append(",");
            }

            buf.append("ref=");
            buf.append(this.ref.refName());
        }

        if (this.noteId != null) {
            if (buf.length() > 0) {
                buf.append(",");
            }

            buf.append("noteId=");
            buf.append(this.noteId);
        }

        if (this.globalPrefix != null) {
            if (buf.length() > 0) {
                buf.append(",");
            }

            buf.append("globalPrefix=");
            buf.append(this.globalPrefix);
        }

        return "[" + buf.toString() + "]";
    }

    @Nullable
    public TextSource2 getCommit() {
        return this.commit;
    }

    @Nullable
    public BranchName getRef() {
        return this.ref;
    }

    @Nullable
    public ChangeId getNoteId() {
        return this.noteId;
    }

    @Nullable
    public String getGlobalPrefix() {
        return this.globalPrefix;
    }
}
