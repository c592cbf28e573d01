/*
 * A step run on the UI thread with a DialogParent; chain returns the other step when one is null,
 * null only when both are, and otherwise a step that runs first and then second with the same
 * parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EdtResult {
    void runInEdt(@NotNull DialogParent parent);

    @Nullable
    static EdtResult chain(@Nullable EdtResult first, @Nullable EdtResult second) {
        return first == null ? second : (second == null ? first : (parent) -> {
            first.runInEdt(parent);
            second.runInEdt(parent);
        });
    }
}
