/*
 * A HashSource that carries nothing but the hash; two instances are equal when their hashes are
 * equal, and hashCode is the hash's.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class DirectHashSource implements HashSource {
    private final TextSource2 hash;

    public DirectHashSource(@NotNull TextSource2 hash) {
        this.hash = hash;
    }

    public boolean equals(Object other) {
        // Exact class check, so it never equals a StoredHashSource holding the same hash.
        if (other != null && other.getClass() == DirectHashSource.class) {
            DirectHashSource source = (DirectHashSource)other;
            return Objects.equals(this.hash, source.hash);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.hash.hashCode();
    }

    @NotNull
    public TextSource2 getHash() {
        return this.hash;
    }
}
