package norterex;

import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the color scheme table: one color of a {@link ConflictColorSettings} scheme, with the
 * color currently chosen for it. The chosen color is written back into a scheme by
 * {@link #saveTo}.
 */
class ColorEntry {
    @NotNull final String name;
    private final Function<ConflictColorSettings, RgbColor> getter;
    private final BiConsumer<ConflictColorSettings, RgbColor> setter;
    RgbColor color;

    ColorEntry(@NotNull String name, @NotNull Function<ConflictColorSettings, RgbColor> getter, @NotNull BiConsumer<ConflictColorSettings, RgbColor> setter) {
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }

    void loadFrom(@NotNull ConflictColorSettings scheme) {
        color = getter.apply(scheme);
    }

    void saveTo(@NotNull ConflictColorSettings scheme) {
        setter.accept(scheme, color);
    }
}
