package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root and node that BlameGenerator2 built for a revision, so a later root reaching the same
 * revision can connect there.
 */
public class BlameMapEntry {
    @NotNull
    final BlameRoot root;
    @NotNull
    final RevisionEntry node;
    @Nullable
    final BlameLink connection;

    BlameMapEntry(@NotNull BlameRoot root, @NotNull RevisionEntry node, @Nullable BlameLink connection) {
        this.root = root;
        this.node = node;
        this.connection = connection;
    }

    @Override
    public String toString() {
        return node + "@" + root;
    }
}
