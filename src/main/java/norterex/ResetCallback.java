/*
 * Callback run with the text attributes that ResetExecutor has styled for the given reset options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ResetCallback {
    void execute(@NotNull final TextAttributes textAttributes);
}
