/*
 * Renders one node into text attributes in two steps, render and then renderEnd, given a context
 * and a date-format source, and may expose plain text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Node3 {
    void render(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource formatSource);

    void renderEnd(@NotNull Context context, @NotNull TextAttributes attributes, @NotNull DateFormatSource formatSource);

    @Nullable
    String getText();
}
