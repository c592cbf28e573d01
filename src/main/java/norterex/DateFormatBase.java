/*
 * Turns a non-null Date into non-null text; each implementation chooses the format.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface DateFormatBase {
    @NotNull String format(@NotNull final Date value);
}
