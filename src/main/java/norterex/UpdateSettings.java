/*
 * Persistent update-check preferences: action mode, time and build number of the last check,
 * install style and preview flag. register lets a DefaultRegistry create fresh instances by name.
 * writeTo and readFrom move the fields under fixed keys. markChecked and isRecentlyChecked, both
 * synchronized, record and then test whether the current build was checked within the last 23
 * hours.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateSettings implements Persistable {

    public static void register(DefaultRegistry registry) {
        // Each instance the registry creates starts with the field defaults below, with mode set
        // to DOWNLOAD.
        registry.register("UpdateAutoCheckSettings", UpdateSettings.class, () -> new UpdateSettings());
    }

    private ActionMode mode = ActionMode.DOWNLOAD;
    private Date prevCheckTime;
    private Integer checkedBuild;
    private boolean upgradeInstallation;
    private static boolean defaultPreviewAlwaysCheck;
    /**
     * The static default is copied once per instance when that instance is constructed.
     */
    private boolean previewAlwaysCheckForLatestBuild = defaultPreviewAlwaysCheck;

    @NotNull
    public ActionMode getMode() {
        // setMode accepts null; this getter turns null back into DOWNLOAD, so it never returns
        // null.
        if (mode == null) {
            mode = ActionMode.DOWNLOAD;
        }

        ActionMode tmp = mode;
        if (tmp == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }

        return tmp;
    }

    public void setMode(ActionMode mode) {
        this.mode = mode;
    }

    public synchronized boolean isRecentlyChecked(@NotNull AppContext buildInfo) {
        if (buildInfo == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }

        // This only counts when a check was recorded for the same build number. Example:
        // markChecked at 10:00 means true until 09:00 the next day, because 82800000 ms is 23
        // hours, and false after that or once the build changes.
        if (prevCheckTime != null && checkedBuild != null && Objects.equals(checkedBuild, buildInfo.getBuildNumber())) {
            // 23 hours
            return prevCheckTime.getTime() + 82800000L > System.currentTimeMillis();
        }

        return false;
    }

    /**
     * Not synchronized, and it returns the stored Date object itself.
     */
    @Nullable
    public Date getPrevCheckTime() {
        return prevCheckTime;
    }

    /**
     * Time and build are set together under the lock, so isRecentlyChecked never sees one updated
     * without the other.
     */
    public synchronized void markChecked(@NotNull AppContext buildInfo) {
        if (buildInfo == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }

        prevCheckTime = new Date();
        checkedBuild = buildInfo.getBuildNumber();
    }

    public boolean isUpgradeInstallation() {
        return upgradeInstallation;
    }

    public void setUpgradeInstallation(boolean upgradeInstallation) {
        this.upgradeInstallation = upgradeInstallation;
    }

    public boolean isPreviewAlwaysCheckForLatestBuild() {
        return previewAlwaysCheckForLatestBuild;
    }

    public void setPreviewAlwaysCheckForLatestBuild(boolean previewAlwaysCheckForLatestBuild) {
        this.previewAlwaysCheckForLatestBuild = previewAlwaysCheckForLatestBuild;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) {
        if (writer == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }

        // These keys must match the ones readFrom uses, or the stored values will not be read
        // back.
        SettingsCodec.writeEnumValue(writer, "mode", mode);
        SettingsCodec.writeDate(writer, "prevCheckTime", prevCheckTime);
        writer.putInteger("checkedBuild", checkedBuild);
        writer.putBoolean("upgradeInstallation", upgradeInstallation);
        writer.putBoolean("previewAlwaysCheckForLatestBuild", previewAlwaysCheckForLatestBuild);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        if (reader == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }

        // without a stored mode, fall back to the legacy "enabled" flag

        this.mode = (ActionMode) SettingsCodec.readEnumValueOfClass(reader, "mode",
                reader.getBoolean("enabled", false) ? ActionMode.DOWNLOAD : ActionMode.NONE,
                ActionMode.class);
        // Unlike mode, which becomes NONE when neither "mode" nor "enabled" is stored, each
        // remaining field keeps its current value when its key is missing.
        this.prevCheckTime = SettingsCodec.readDate(reader, "prevCheckTime", this.prevCheckTime);
        this.checkedBuild = reader.getInteger("checkedBuild", this.checkedBuild);
        this.upgradeInstallation = reader.getBoolean("upgradeInstallation", this.upgradeInstallation);
        this.previewAlwaysCheckForLatestBuild = reader.getBoolean("previewAlwaysCheckForLatestBuild", this.previewAlwaysCheckForLatestBuild);
    }
}
