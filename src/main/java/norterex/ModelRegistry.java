/*
 * Hands out one model entry per repository path, creating it on the first request. Every request
 * is also recorded in order.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class ModelRegistry {
    final List history;
    private final Map byKey;

    public ModelEntry getOrCreate(@NotNull UnixPath repositoryPath) {
        // Each call is appended, including repeats, so the history can hold duplicates.
        this.history.add(repositoryPath);
        ModelEntry entry = (ModelEntry) this.byKey.get(repositoryPath);
        if (entry != null) {
            return entry;
        }
        entry = new ModelEntry();
        this.byKey.put(repositoryPath, entry);
        return entry;
    }

    private ModelRegistry() {
        this.history = new ArrayList();
        this.byKey = new HashMap();
    }

    /**
     * The argument is not used; this constructor only delegates to the private one.
     */
    ModelRegistry(FilePopupNodeRenderer accessMarker) {
        this();
    }
}
