/*
 * Looks up a WindowState by key, optionally with a default width, or a width and height, for a key
 * not seen before.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface WindowStateProvider {

    @NotNull
    WindowState get(@NotNull String key);

    @NotNull
    WindowState get(@NotNull String key, int defaultWidth);

    @NotNull
    WindowState get(@NotNull String key, int defaultWidth, int defaultHeight);
}
