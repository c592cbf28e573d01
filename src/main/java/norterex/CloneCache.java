package norterex;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A clone cache: maps each source object to the clone made of it, shared by a cloner and its
 * children so that an object reached twice is cloned once. Sources are told apart by identity:
 * two equal but distinct sources get a clone each.
 */
public class CloneCache {
    private final Map<Object, Object> clones;

    public CloneCache(@NotNull Map<Object, Object> clones) {
        this.clones = new IdentityHashMap<>(clones);
    }

    /**
     * Returns the clone made of source, or null if none was made yet.
     */
    @Nullable
    public Object get(@NotNull Object source) {
        return clones.get(source);
    }

    public void put(@NotNull Object source, @NotNull Object clone) {
        clones.put(source, clone);
    }

    public void clear() {
        clones.clear();
    }
}
