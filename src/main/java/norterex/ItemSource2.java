/*
 * Declares loading, saving and existence checks keyed by an arbitrary path object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ItemSource2 {

    @NotNull TriState2 load(@NotNull Object path);

    void save(@NotNull Object path);

    boolean exists(@NotNull Object path);
}
