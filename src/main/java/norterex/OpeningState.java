/*
 * Immutable record of a pending open: the location to open, an optional selection and a mode.
 * LocationListener applies it only when the added registry's active repository equals this
 * location.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OpeningState {
    final ModelKey location;
    final TextSource2 selection;
    final ResultPair mode;

    public OpeningState(@NotNull ModelKey locationPath, @Nullable TextSource2 selection, @NotNull ResultPair mode) {
        this.location = locationPath;
        this.selection = selection;
        this.mode = mode;
    }
}
