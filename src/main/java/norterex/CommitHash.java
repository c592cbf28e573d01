/*
 * Wraps a JGit ObjectId as an immutable commit hash with value equality, and converts it to and
 * from raw bytes, hex strings and ObjectIds. The factories treat edge input differently:
 * fromString and fromNullableId turn null and the zero id into null, while fromId and the
 * constructors reject only null. Checked exceptions from JGit are rethrown unchecked through
 * rethrow.
 */
package norterex;

import java.io.OutputStream;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitHash {

    private final ObjectId objectId;

    public static @NotNull CommitHash zeroRevision() {
        CommitHash hash = new CommitHash(ObjectId.zeroId());
        if (hash == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return hash;
        }
    }

    public static CommitHash fromRaw(byte[] data) {
        return new CommitHash(ObjectId.fromRaw(data));
    }

    /**
     * Returns null for a null string or for one that parses to the zero id. A malformed string
     * fails with a CommitParseException that wraps JGit's IllegalArgumentException.
     */
    public static @Nullable CommitHash fromString(@Nullable String commit) {
        try {
            CommitHash hash = null;
            if (commit != null) {
                try {
                    hash = fromNullableId(ObjectId.fromString(commit));
                } catch (IllegalArgumentException e) {
                    throw new CommitParseException(e);
                }
            }

            return hash;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static @Nullable CommitHash fromNullableId(@Nullable ObjectId id) {
        return id != null && !id.equals(ObjectId.zeroId()) ? fromId(id) : null;
    }

    public static @NotNull CommitHash fromId(@NotNull ObjectId id) {
        if (id == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            CommitHash hash = new CommitHash(id);
            if (hash == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return hash;
            }
        }
    }

    public static @Nullable ObjectId toObjectId(@Nullable CommitHash hash) {
        return hash == null ? null : hash.objectId;
    }

    /**
     * Unlike fromString, a malformed string here propagates JGit's IllegalArgumentException
     * unwrapped, and the zero id yields a hash rather than null.
     */
    public CommitHash(@NotNull String data) {
        if (data == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            this.objectId = ObjectId.fromString(data);
        }
    }

    private CommitHash(@NotNull ObjectId objectId) {
        if (objectId == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            this.objectId = objectId;
        }
    }

    public String toString() {
        return this.objectId.getName();
    }

    /**
     * Only an object of exactly this class with an equal ObjectId matches. This agrees with
     * hashCode, which also delegates to the ObjectId.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            CommitHash that = (CommitHash) o;
            if (!this.objectId.equals(that.objectId)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.objectId.hashCode();
    }

    /**
     * Writes the raw binary id to out. Any IOException from JGit leaves unchecked through rethrow,
     * so callers need not declare it.
     */
    public void writeRaw(@NotNull OutputStream out) {
        if (out == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            try {
                this.objectId.copyRawTo(out);
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }
    }

    /**
     * Copies the raw id bytes into dst, starting at index out.
     */
    public void copyRawTo(byte[] dst, int out) {
        this.objectId.copyRawTo(dst, out);
    }

    public @NotNull ObjectId getObjectId() {
        ObjectId id = this.objectId;
        if (id == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return id;
        }
    }

    /**
     * The cast to an inferred unchecked type rethrows any Throwable, checked or not, unchanged and
     * without a throws clause. The RuntimeException return type only lets callers write throw
     * rethrow(t), so the compiler sees that the branch ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
