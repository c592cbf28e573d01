/*
 * Contract that tests whether a possibly null Hunk applies, then applies it into a ChangeSink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface ChangeListener2 {
    void apply(@Nullable Hunk hunk, boolean state, @NotNull ChangeSink sink);

    boolean canApply(@Nullable Hunk hunk);
}
