/*
 * Declares a comparison launcher that reports whether it handles a given id and opens a comparison
 * of two sources for that id, possibly returning null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CompareLauncher2 extends ItemFactory {

    boolean canCompare(String id);

    @Nullable
    EdtResult openCompare(
            @NotNull CompareSource first,
            @NotNull CompareSource second,
            @NotNull String id,
            boolean options,
            @NotNull DialogParent callback);

}
