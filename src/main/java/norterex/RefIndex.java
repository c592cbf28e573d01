/*
 * Indexes node keys against text keys, parent node keys and ref labels in four maps that
 * putWithParent fills together. keyIndex gathers every key put for a node. refToKey keeps one
 * preferred key, the first one unless a later put overwrites it. Lookups return sets wrapped
 * read-only, except getLabels.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefIndex {
    /**
     * Holds one key per node key; putWithParent decides which one wins.
     */
    private final Map refToKey;
    private final FileSet keyIndex;
    /**
     * Maps a parent node key to the node keys stored with it.
     */
    private final FileSet parentRefs;
    private final FileSet refLabels;

    public RefIndex() {
        this.refToKey = new HashMap();
        this.keyIndex = FileSet.create();
        this.parentRefs = FileSet.create();
        this.refLabels = FileSet.create();
    }

    public void put(@NotNull final NodeKey nodeKey, @NotNull final TextSource2 key, @Nullable final TitledEntry ref, final boolean overwrite) {
        if (nodeKey == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (key == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // Same as putWithParent with no parent; the ref moves to the last argument.
        this.putWithParent(nodeKey, key, null, overwrite, ref);
    }

    public void putWithParent(@NotNull final NodeKey nodeKey, @NotNull final TextSource2 key, @Nullable final NodeKey parent, final boolean overwrite, @Nullable final TitledEntry ref) {
        if (nodeKey == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (key == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.keyIndex.put(nodeKey, key);
        // Putting k1 and then k2 for A without overwrite leaves getKey(A) at k1, with getKeys(A)
        // holding both. With overwrite on the second put, getKey(A) is k2.
        if (overwrite || !this.refToKey.containsKey(nodeKey)) {
            this.refToKey.put(nodeKey, key);
        }
        if (parent != null) {
            this.parentRefs.put(parent, nodeKey);
            // The parent also gets the key, so getKeys on the parent includes the keys of its
            // recorded nodes.
            this.keyIndex.put(parent, key);
        }
        if (ref != null) {
            // Labels go on the node key and, when a parent is given, on the parent too.
            this.refLabels.put(nodeKey, ref);
            if (parent != null) {
                this.refLabels.put(parent, ref);
            }
        }
    }

    public void remove(@NotNull final NodeKey nodeKey) {
        if (nodeKey == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Only keyIndex is cleared; getKey, getParentRefs and getLabels still answer from their
        // own maps.
        this.keyIndex.removeAll(nodeKey);
    }

    public Set refs() {
        return Collections.unmodifiableSet((Set<?>) this.keyIndex.keySet());
    }

    @NotNull
    public Set getKeys(@NotNull final NodeKey nodeKey) {
        if (nodeKey == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final Set unmodifiableSet = Collections.unmodifiableSet((Set<?>) this.keyIndex.get(nodeKey));
        if (unmodifiableSet == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return unmodifiableSet;
    }

    @Nullable
    public TextSource2 getKey(@NotNull final NodeKey nodeKey) {
        if (nodeKey == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return (TextSource2) this.refToKey.get(nodeKey);
    }

    @NotNull
    public Set<NodeKey> getParentRefs(@NotNull final NodeKey nodeKey) {
        if (nodeKey == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final Set<NodeKey> unmodifiableSet = Collections.unmodifiableSet((Set<NodeKey>) this.parentRefs.get(nodeKey));
        if (unmodifiableSet == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return unmodifiableSet;
    }

    @NotNull
    public Set getLabels(@NotNull final NodeKey nodeKey) {
        if (nodeKey == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Returned as stored, without the read-only wrapper that the other getters add.
        final Set set = this.refLabels.get(nodeKey);
        if (set == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return set;
    }
}
