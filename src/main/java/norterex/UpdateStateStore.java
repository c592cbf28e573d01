/*
 * Update state queries and recording: whether a check is required, whether a name was checked
 * since a date, and recording an update by name, version and level with a TextSink for error text.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface UpdateStateStore {

    boolean isCheckRequired();

    boolean isRecentlyChecked(@NotNull String name, @NotNull Date date);

    boolean recordUpdate(@NotNull String name,
                         @NotNull String version,
                         int level,
                         @NotNull TextSink error);
}
