/*
 * Wraps a TextSource2 as a change identifier, made from random bytes, from a given source, or from
 * text that ObjectIds.isValidSha accepts. Equality and hashing follow the wrapped value only.
 */
package norterex;

import java.security.MessageDigest;
import java.util.Random;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangeId {
    
    private final TextSource2 value;

    public static ChangeId generate() {
        // Fills a buffer as long as the digest output with pseudo-random bytes and hashes it, so
        // the raw result has the length ObjectId.fromRaw reads.
        MessageDigest digest = Constants.newMessageDigest();
        Random random = new Random();
        byte[] bytes = new byte[digest.getDigestLength()];
        random.nextBytes(bytes);
        digest.update(bytes);
        return new ChangeId(ObjectIds.wrapId(ObjectId.fromRaw(digest.digest())));
    }

    @NotNull
    public static ChangeId of(@NotNull TextSource2 value) {
        ChangeId id = new ChangeId(value);
        return id;
    }

    @Nullable
    public static ChangeId parse(@NotNull String text) {
        // Rejected text yields null rather than an exception, so callers must test the result.
        if (!ObjectIds.isValidSha(text)) {
            return null;
        } else {
            return new ChangeId(ObjectIds.fromSha(text));
        }
    }

    private ChangeId(@NotNull TextSource2 value) {
        this.value = value;
    }

    public String toString() {
        return this.value.getValue();
    }

    public boolean equals(Object other) {
        if (other != null && other.getClass() == ChangeId.class) {
            return this.value.equals(((ChangeId)other).value);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.value.hashCode();
    }

    @NotNull
    public String getHexString() {
        // Goes through ShortSha.shortenSource, while getKey and toString return the full value;
        // ChangeComparator sorts on getKey.
        String text = ShortSha.shortenSource(this.value);
        return text;
    }

    public String getKey() {
        return this.value.getValue();
    }

}
