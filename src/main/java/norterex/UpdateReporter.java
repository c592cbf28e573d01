/*
 * Receives update progress and results keyed by string identifiers. It also answers whether an
 * update is available and whether a check happened since a given date. ForwardingUpdateReporter
 * forwards each of these calls to another instance.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface UpdateReporter extends UpgradeListener
{
    boolean isUpdateAvailable();

    boolean isCheckedSince(@NotNull String buildID, @NotNull Date date);

    void notifyCount(@NotNull String buildID, int count);

    void notifyProgress(@NotNull String progressRef, int count, int total);

    void notifyVersionUpgrade(@NotNull String buildID, @NotNull String version, int updates, boolean required);

    void notifyUpdateBlocked(@NotNull UpdateOutcome outcome, @NotNull String runtimeID, @NotNull String buildID);
}
