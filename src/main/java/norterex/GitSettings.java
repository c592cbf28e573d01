/*
 * Holds a repository's git preferences: five nested option groups that the getters create on first
 * use, a set of boolean flags, and an initial commit message. The object is returned as its own
 * RepositoryFlags view. Several interface getters derive their answer from these flags or from the
 * commit options. writeTo stores each field under a fixed string key. readFrom loads the fields
 * back, passing each field's current value as the fallback, and also accepts the keys
 * backgroundRefresh and backgroundFetch, which feed the same background fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitSettings implements GitOptionsGroup, Persistable, GitOptionsHolder, RepositoryOptions, HgActivityState {

    /**
     * Each nested group stays null until its lazy getter or readFrom assigns it; writeTo and
     * readFrom use these fields directly, so a group never requested is handled as null there.
     */
    private CommitPreferences commitOptions;
    private AutoStashSettings stashOptions;
    private ConflictOptions conflictSolverOptions;
    private GcSettings cleanupOptions;
    private WorkingTreeCompareSettings compareOptions;

    /**
     * Changed only by readFrom and exposed through getShowGravatars.
     */
    private boolean showGravatars = true;
    private boolean allowModificationOfPushedHistory;
    private boolean alwaysConfigureTracking = true;
    private boolean pushTags;
    private boolean syncPushBeforePull = true;

    /**
     * Combined in getTrackingMode; the untracked-missing flag only matters while
     * refreshRenameDetection is true.
     */
    private boolean refreshRenameDetection = true;
    private boolean refreshRenameDetectionUntrackedMissing = true;
    private boolean refreshRenameDetectionWarnings = true;
    private boolean refreshInspectEols;

    private boolean backgroundRefreshing = true;
    /**
     * The default is false when Platform2.isLinux() reports true and true on other platforms;
     * readFrom may override it.
     */
    private boolean backgroundScan = !Platform2.isLinux();
    /**
     * These three flags are set together by setBackgroundFetchState, and readFrom can also derive
     * all three from a single backgroundFetch mode string.
     */
    private boolean backgroundPoll = true;
    private boolean backgroundFetchClosed;
    private boolean backgroundFetchOpen = true;

    private String initCommitMessage = "initial commit";
    
    @Override
    @NotNull
    public GcSettings getCleanupOptions() {
        // Created on first call and kept, so the result is non-null and repeated calls share one
        // instance until readFrom assigns another.
        if (cleanupOptions == null) {
            cleanupOptions = new GcSettings();
        }
        return cleanupOptions;
    }

    @Override
    @NotNull
    public AutoStashSettings getStashOptions() {
        // Lazily created, like the cleanup options.
        if (stashOptions == null) {
            stashOptions = new AutoStashSettings();
        }
        return stashOptions;
    }

    @Override
    @NotNull
    public WorkingTreeCompareSettings getCompareOptions() {
        // Lazily created on first call, like the other nested groups.
        if (compareOptions == null) {
            compareOptions = new WorkingTreeCompareSettings();
        }
        return compareOptions;
    }

    @Override
    @NotNull
    public ConflictOptions getConflictSolverOptions() {
        // Lazily created on first call, like the other nested groups.
        if (conflictSolverOptions == null) {
            conflictSolverOptions = new ConflictOptions();
        }
        return conflictSolverOptions;
    }

    @Override
    @NotNull
    public RepositoryFlags getRepositoryFlags() {
        // The settings object is its own flags view, so later setter calls such as setPushTags are
        // seen through the returned reference.
        return this;
    }

    @Override
    public boolean isAllowModificationOfPushedHistory() {
        return allowModificationOfPushedHistory;
    }

    @Override
    public boolean isAlwaysConfigureTracking() {
        return alwaysConfigureTracking;
    }

    @Override
    public boolean isPushTags() {
        return pushTags;
    }

    @Override
    public boolean isSyncPushBeforePull() {
        return syncPushBeforePull;
    }

    @Override
    public boolean isDirty() {
        // Answers with backgroundPoll, which every backgroundFetch mode except off sets to true.
        return backgroundPoll;
    }

    @Override
    public boolean isLocked() {
        // Answers with backgroundFetchClosed, which is true for the modes fetch-closed and
        // fetch-all.
        return backgroundFetchClosed;
    }

    @Override
    public boolean isBare() {
        // Answers with backgroundFetchOpen, which the backgroundFetch mode sets only for
        // fetch-all.
        return backgroundFetchOpen;
    }

    @Override
    public boolean isBackgroundScan() {
        return backgroundScan;
    }

    @Override
    public boolean isEnabled() {
        // Goes through getCommitOptions, so the commit group is created if absent; the result is
        // true exactly when its untracked flag is false.
        return !getCommitOptions().getUntracked();
    }

    @Override
    public boolean isRefreshAllowed() {
        return backgroundRefreshing;
    }

    @Override
    @NotNull
    public TrackingMode getTrackingMode() {
        // Example: refreshRenameDetection true and refreshRenameDetectionUntrackedMissing false
        // give addedRemoved; with refreshRenameDetection false the result is off, whatever the
        // second flag holds.
        if (refreshRenameDetection) {
            if (refreshRenameDetectionUntrackedMissing) {
                return TrackingMode.untrackedMissing;
            }
            return TrackingMode.addedRemoved;
        }
        return TrackingMode.off;
    }

    @Override
    public boolean isShowAddedRemoved() {
        return refreshRenameDetectionWarnings;
    }

    @Override
    public boolean isShowUntrackedMissing() {
        return refreshInspectEols;
    }

    @NotNull
    public CommitPreferences getCommitOptions() {
        // Created on first call, so isEnabled and other callers never receive null.
        if (commitOptions == null) {
            commitOptions = new CommitPreferences();
        }
        return commitOptions;
    }

    public boolean getShowGravatars() {
        return showGravatars;
    }

    public void setAllowModificationOfPushedHistory(boolean allowRewind) {
        this.allowModificationOfPushedHistory = allowRewind;
    }

    public void setAlwaysConfigureTracking(boolean alwaysConfigureTracking) {
        this.alwaysConfigureTracking = alwaysConfigureTracking;
    }

    public void setPushTags(boolean pushTags) {
        this.pushTags = pushTags;
    }

    public void setSyncPushBeforePull(boolean syncPushBeforePull) {
        this.syncPushBeforePull = syncPushBeforePull;
    }

    public boolean getRefreshRenameDetection() {
        return refreshRenameDetection;
    }

    public void setRefreshRenameDetection(boolean refreshRenameDetection) {
        this.refreshRenameDetection = refreshRenameDetection;
    }

    public boolean getRefreshRenameDetectionUntrackedMissing() {
        return refreshRenameDetectionUntrackedMissing;
    }

    public void setRefreshRenameDetectionUntrackedMissing(boolean refreshRenameDetectionUntrackedMissing) {
        this.refreshRenameDetectionUntrackedMissing = refreshRenameDetectionUntrackedMissing;
    }

    public boolean getRefreshRenameDetectionWarnings() {
        return refreshRenameDetectionWarnings;
    }

    public void setRefreshRenameDetectionWarnings(boolean refreshRenameDetectionWarnings) {
        this.refreshRenameDetectionWarnings = refreshRenameDetectionWarnings;
    }

    public boolean getRefreshInspectEols() {
        return refreshInspectEols;
    }

    public void setRefreshInspectEols(boolean refreshInspectEols) {
        this.refreshInspectEols = refreshInspectEols;
    }

    public boolean getBackgroundRefreshing() {
        return backgroundRefreshing;
    }

    public void setBackgroundRefreshing(boolean backgroundRefreshing) {
        this.backgroundRefreshing = backgroundRefreshing;
    }

    public void setBackgroundPoll(boolean backgroundPoll) {
        this.backgroundPoll = backgroundPoll;
    }

    public void setBackgroundFetchClosed(boolean backgroundFetchClosed) {
        this.backgroundFetchClosed = backgroundFetchClosed;
    }

    public void setBackgroundFetchOpen(boolean backgroundFetchOpen) {
        this.backgroundFetchOpen = backgroundFetchOpen;
    }

    public void setBackgroundScan(boolean backgroundScan) {
        this.backgroundScan = backgroundScan;
    }

    @Nullable
    public String getInitCommitMessage() {
        return initCommitMessage;
    }

    /**
     * Assigns the three background fetch flags in one step; readFrom calls it first with the
     * individually stored keys and again when a backgroundFetch mode overrides them.
     */
    private void setBackgroundFetchState(boolean backgroundPoll, boolean backgroundFetchClosed, boolean backgroundFetchOpen) {
        this.backgroundPoll = backgroundPoll;
        this.backgroundFetchClosed = backgroundFetchClosed;
        this.backgroundFetchOpen = backgroundFetchOpen;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) throws DataException {
        // Writes the raw fields rather than calling the lazy getters, so a group never requested
        // is passed to the writer as null instead of being created.
        writer.putPersistable("cleanup", cleanupOptions);
        writer.putPersistable("commit", commitOptions);
        writer.putPersistable("compare", compareOptions);
        writer.putPersistable("conflictSolver", conflictSolverOptions);
        writer.putPersistable("stash", stashOptions);

        writer.putString("initCommitMessage", initCommitMessage);

        // Every boolean except showGravatars is written under a key equal to its field name.
        writer.putBoolean("alwaysConfigureTracking", alwaysConfigureTracking);
        writer.putBoolean("allowModificationOfPushedHistory", allowModificationOfPushedHistory);
        writer.putBoolean("pushTags", pushTags);
        writer.putBoolean("syncPushBeforePull", syncPushBeforePull);

        writer.putBoolean("refreshRenameDetection", refreshRenameDetection);
        writer.putBoolean("refreshRenameDetectionUntrackedMissing", refreshRenameDetectionUntrackedMissing);
        writer.putBoolean("refreshRenameDetectionWarnings", refreshRenameDetectionWarnings);
        writer.putBoolean("refreshInspectEols", refreshInspectEols);

        writer.putBoolean("backgroundRefreshing", backgroundRefreshing);
        writer.putBoolean("backgroundScan", backgroundScan);
        writer.putBoolean("backgroundPoll", backgroundPoll);
        writer.putBoolean("backgroundFetchClosed", backgroundFetchClosed);
        writer.putBoolean("backgroundFetchOpen", backgroundFetchOpen);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        // Each group passes its current instance, which may be null, as the fallback, and the
        // result is cast to the field's type.
        cleanupOptions = (GcSettings) reader.getPersistable("cleanup", cleanupOptions);
        commitOptions = (CommitPreferences) reader.getPersistable("commit", commitOptions);
        compareOptions = (WorkingTreeCompareSettings) reader.getPersistable("compare", compareOptions);
        conflictSolverOptions = (ConflictOptions) reader.getPersistable("conflictSolver", conflictSolverOptions);
        stashOptions = (AutoStashSettings) reader.getPersistable("stash", stashOptions);

        initCommitMessage = reader.getString("initCommitMessage", initCommitMessage);

        showGravatars = reader.getBoolean("showGravatars", showGravatars);
        // The fallback is true only when the current value is true and none of cleanup, commit,
        // compare or conflictSolver is set after the reads above. For example, stored data that
        // yields a commit group but has no alwaysConfigureTracking key gives false.
        alwaysConfigureTracking = reader.getBoolean("alwaysConfigureTracking", cleanupOptions == null && commitOptions == null && compareOptions == null && conflictSolverOptions == null && alwaysConfigureTracking);
        allowModificationOfPushedHistory = reader.getBoolean("allowModificationOfPushedHistory", allowModificationOfPushedHistory);
        pushTags = reader.getBoolean("pushTags", pushTags);
        syncPushBeforePull = reader.getBoolean("syncPushBeforePull", syncPushBeforePull);

        refreshRenameDetection = reader.getBoolean("refreshRenameDetection", refreshRenameDetection);
        refreshRenameDetectionUntrackedMissing = reader.getBoolean("refreshRenameDetectionUntrackedMissing", refreshRenameDetectionUntrackedMissing);
        refreshRenameDetectionWarnings = reader.getBoolean("refreshRenameDetectionWarnings", refreshRenameDetectionWarnings);
        refreshInspectEols = reader.getBoolean("refreshInspectEols", refreshInspectEols);

        backgroundRefreshing = reader.getBoolean("backgroundRefreshing", backgroundRefreshing);
        // The inner read supplies the fallback: the backgroundScan key wins, then the
        // backgroundRefresh key, then the current field.
        backgroundScan = reader.getBoolean("backgroundScan", reader.getBoolean("backgroundRefresh", backgroundScan));
        // The individual keys are applied first, so that a backgroundFetch mode string read below
        // can override all three.
        setBackgroundFetchState(
                reader.getBoolean("backgroundPoll", backgroundPoll),
                reader.getBoolean("backgroundFetchClosed", backgroundFetchClosed),
                reader.getBoolean("backgroundFetchOpen", backgroundFetchOpen));

        // Maps to poll, fetchClosed and open as follows: off gives false,false,false; poll gives
        // true,false,false; fetch-closed gives true,true,false; fetch-all gives true,true,true. A
        // missing key or any other string leaves the values read above.
        String backgroundFetchKind = reader.getString("backgroundFetch", (String) null);
        if ("off".equals(backgroundFetchKind)) {
            setBackgroundFetchState(false, false, false);
        }
        else if ("poll".equals(backgroundFetchKind)) {
            setBackgroundFetchState(true, false, false);
        }
        else if ("fetch-closed".equals(backgroundFetchKind)) {
            setBackgroundFetchState(true, true, false);
        }
        else if ("fetch-all".equals(backgroundFetchKind)) {
            setBackgroundFetchState(true, true, true);
        }
    }
}
