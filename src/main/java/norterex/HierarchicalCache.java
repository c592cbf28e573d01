/*
 * Memoizes one value per directory, computed top-down. A lookup for a path first resolves its
 * parent recursively, up to the root, which starts from the initial value. The subclass then
 * derives this level's value from the parent's value. A null from the subclass means the level
 * inherits the parent's value unchanged. Every resolved level stays in the map for the life of the
 * cache.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class HierarchicalCache<T> {
    private final Path root;
    private final T base;
    private final Map<UnixPath, T> cache;

    @Nullable
    protected abstract T resolveLevel(Path rootDir, @NotNull UnixPath level, @NotNull T parent);

    protected HierarchicalCache(@NotNull Path rootDir, @NotNull T initial) {
        this.cache = new HashMap();
        this.root = rootDir;
        this.base = initial;
    }

    public Set<UnixPath> getCachedKeys() {
        return Collections.unmodifiableSet(this.cache.keySet());
    }

    public final T lookup(UnixPath path) {
        T res = this.cache.get(path);
        if (res != null) {
            return res;
        } else {
            // The recursion caches each ancestor on the way, so a later lookup of a sibling costs
            // one map hit for the shared parent.
            T base = path.isRoot() ? this.base : this.lookup(path.requireParent());
            res = this.resolveLevel(this.root, path, base);
            // Storing the inherited value as well means a level with no own value is never
            // resolved twice.
            if (res == null) {
                res = base;
            }

            this.cache.put(path, res);
            return res;
        }
    }
}
