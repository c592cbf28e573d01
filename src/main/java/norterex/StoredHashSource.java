/*
 * Pairs a hash with the NamedItem it belongs to, so two sources with the same hash but different
 * stores are unequal.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A hash source that also carries a named item.
 */
public class StoredHashSource implements HashSource {

    private final NamedItem store;
    private final TextSource2 hash;

    public StoredHashSource(@NotNull final NamedItem store, @NotNull final TextSource2 hash) {
        this.store = store;
        this.hash = hash;
    }

    @NotNull
    @Override
    public TextSource2 getHash() {
        return hash;
    }

    @Override
    public boolean equals(final Object o) {
        // Only an exact StoredHashSource matches; a DirectHashSource holding the same hash
        // compares unequal.
        if (!(o != null && o.getClass() == StoredHashSource.class)) {
            return false;
        } else {
            return Objects.equals(this.store, (((StoredHashSource) o).store)) &&
                    Objects.equals(this.hash, (((StoredHashSource) o).hash));
        }
    }

    @Override
    public int hashCode() {
        // Both fields are annotated non-null and are dereferenced here without a check.
        return this.store.hashCode() ^ this.hash.hashCode();
    }

    public NamedItem getStore() {
        return store;
    }

}
