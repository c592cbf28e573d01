/*
 * Told when a model registry location is added to or removed from the view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LocationChangeListener {
    void onLocationAdded(@NotNull ModelRegistry2 modelRegistry2);

    void onLocationRemoved(@NotNull ModelRegistry2 modelRegistry2);
}
