/*
 * Value key that pairs a repository identity with a sequence number. Equality requires the exact
 * same class plus an equal identity and sequence, so an instance of a subclass never equals a
 * plain CommitKey.
 */
package norterex;

import java.util.Objects;

public class CommitKey {

    private final RepositoryIdentity commit;
    private final long sequence;

    public CommitKey(RepositoryIdentity commit, long sequence) {
        this.commit = commit;
        this.sequence = sequence;
    }

    @Override
    public boolean equals(Object obj) {
        // The getClass comparison, unlike instanceof, keeps equals symmetric across subclasses.
        if (obj != null && obj.getClass() == this.getClass()) {
            CommitKey that = (CommitKey) obj;
            return Objects.equals(this.commit, that.commit) && this.sequence == that.sequence;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // XORs the identity's hash with the long sequence and truncates to int; a hash of 5 with
        // sequence 3 gives 6. A null commit throws NullPointerException here, although equals
        // accepts it.
        return (int) (this.commit.hashCode() ^ this.sequence);
    }

    @Override
    public String toString() {
        // Renders as the identity's text, a '#', and the sequence, for example "...#42".
        return this.commit + "#" + this.sequence;
    }

    public RepositoryIdentity getCommit() {
        return this.commit;
    }

    public long getSequence() {
        return this.sequence;
    }
}
