/*
 * Adapts the untyped file handler callbacks to a location change listener by casting each object
 * to a model registry. Adds and removes are forwarded to the listener, and change notices are
 * dropped. Resolving needs the locator to be set first, unless a registry is already supplied.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LocationListenerAdapter implements FileHandler {
    private final LocationChangeListener listener;
    private RepositoryTree locator;

    public LocationListenerAdapter(LocationChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before resolve is asked about a file without a registry, because the locator is
     * dereferenced there.
     */
    void setLocator(RepositoryTree locator) {
        this.locator = locator;
    }

    public void onAdded(@NotNull ModelRegistry2 modelRegistry2) {
        this.listener.onLocationAdded(modelRegistry2);
    }

    public void onRemoved(@NotNull ModelRegistry2 modelRegistry2) {
        this.listener.onLocationRemoved(modelRegistry2);
    }

    public void onChanged(@NotNull ModelRegistry2 modelRegistry2) {
    }

    /**
     * Returns the given registry if there is one; otherwise asks the locator for the node that
     * holds the file.
     */
    @NotNull
    public ModelRegistry2 resolve(@NotNull File file, @Nullable ModelRegistry2 modelRegistry2) {
        if (modelRegistry2 != null) {
            return modelRegistry2;
        }
        modelRegistry2 = this.locator.getNodeForFile(file);
        return modelRegistry2;
    }

    @Override
    @NotNull
    public Object resolve(@NotNull File file, @Nullable Object obj) {
        // Casts the object and delegates to the typed overload, so any object that is not a
        // registry fails the cast.
        obj = resolve(file, (ModelRegistry2) obj);
        return obj;
    }

    @Override
    public void handleUpdate(@NotNull Object obj) {
        onChanged((ModelRegistry2) obj);
    }

    @Override
    public void handleRemove(@NotNull Object obj) {
        onRemoved((ModelRegistry2) obj);
    }

    @Override
    public void handleAdd(@NotNull Object obj) {
        onAdded((ModelRegistry2) obj);
    }
}
