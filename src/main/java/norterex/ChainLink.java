/*
 * Link in a chain that pairs a DirectoryRepository key with a SourcedPath value, with every field
 * final. of starts a chain with no parent or prefix, and extend adds a link pointing back to an
 * earlier one together with a prefix path. Equality and hashing take in the whole parent chain, so
 * two links are equal only when keys, values, prefixes and all ancestors match.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChainLink {

    private final ChainLink parent;
    private final SourcedPath prefix;
    private final DirectoryRepository key;
    private final SourcedPath value;

    public static ChainLink of(@NotNull DirectoryRepository key, @NotNull SourcedPath value) {
        return new ChainLink(null, null, key, value);
    }

    public static ChainLink extend(@NotNull ChainLink self, @NotNull SourcedPath prefix, @NotNull DirectoryRepository key, @NotNull SourcedPath value) {
        return new ChainLink(self, prefix, key, value);
    }

    private ChainLink(@Nullable ChainLink parent, @Nullable SourcedPath prefix, @NotNull DirectoryRepository key, @NotNull SourcedPath value) {
        this.parent = parent;
        this.prefix = prefix;
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        // Shows only key and value; parent and prefix are left out, so links that are not equal
        // can print the same.
        return this.key.toString() + this.value.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == this.getClass()) {
            ChainLink that = (ChainLink) obj;
            return Objects.equals(this.parent, that.parent) && Objects.equals(this.prefix, that.prefix) && Objects.equals(this.key, that.key) && Objects.equals(this.value, that.value);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // XOR of the four field hashes, using 0 for a null parent or prefix; like equals, it
        // recurses up the parent chain.
        return (this.parent != null ? this.parent.hashCode() : 0) ^ (this.prefix != null ? this.prefix.hashCode() : 0) ^ this.key.hashCode() ^ this.value.hashCode();
    }

    @NotNull
    public DirectoryRepository getKey() {
        return this.key;
    }

    @NotNull
    public SourcedPath getValue() {
        return this.value;
    }

    @NotNull
    public UnixPath getPath() {
        return this.value.getPath();
    }

    @Nullable
    public ChainLink getParent() {
        return this.parent;
    }
}
