/*
 * Runs an update check at startup and, when needed, shows a dialog that retries it and downloads a
 * newer version. create() first checks synchronously with short timeouts and returns no dialog
 * when the feature is off or the check finds nothing and reports no error. Once the dialog opens,
 * startUpdateCheck starts two background tasks. One enables Skip after a delay, and the other
 * checks, downloads and reports through showProgress, showResult and UpdateCheckDialogReporter. A
 * generation counter is bumped on every button change, result and reporter callback, and the skip
 * timer does nothing once the counter has moved past the value it captured.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateCheckDialog extends OptionDialog {

    /**
     * Seconds before Skip becomes available, read from a system property bounded to 1..3600 with a
     * default of 60.
     */
    private static final int secondsUntilSkip = SystemProps.getIntProperty("updateCheck.dialog.secondsUntilSkip", 1, 60 * 60, 60);

    private final UpdateInfo2 settings;
    private final Refreshable restarter;
    final UpdateStateStore updateStore;
    private final ProxyCredentials connection;

    private final TaskContext executor;

    private final UiAction retryButton;
    private final UiAction skipButton;

    /**
     * Newer version found by an earlier check; while null, each check asks the server again before
     * downloading.
     */
    private UpdateInfo latestVersion;
    /**
     * Time onOpened ran, used by closeAfterDelay to keep the dialog visible for at least 2000 ms.
     */
    private long openedAt;

    private CardPanel cardPanel;
    private Composite contentArea;
    private ProgressBar progressBar;
    private Label messageLabel;

    private Composite resultArea;
    private Label resultLabel;
    private Label detailLabel;

    /**
     * Only read or changed under the dialog's lock, because the UI thread, both worker tasks and
     * the reporter all touch it.
     */
    private int checkGeneration;

    @Nullable
    public static UpdateCheckDialog create(@NotNull UpdateInfo2 settings, @NotNull ProxyCredentials connection,
                                           @NotNull Refreshable restarter, @NotNull UpdateStateStore updateStore,
                                           @NotNull TaskContext executor, @NotNull DialogParent parent) {
        // The startup check is skipped unless the property is set; by default it is on only when
        // the debug menu is enabled.
        if (!SystemProps.getBooleanProperty("updateCheck.startUpCheck", Debug.isDebugMenuEnabled())) {
            return null;
        }

        // One timeout property, default 5000, seeds both the connect and read timeouts, and each
        // can be overridden on its own.
        int timeoutDefault = SystemProps.getIntProperty("updateCheck.startUpCheck.timeout", 0, Integer.MAX_VALUE, 5000);
        int connectionTimeout = SystemProps.getIntProperty("updateCheck.startUpCheck.timeout.connect", 0, Integer.MAX_VALUE, timeoutDefault);
        int readTimeout = SystemProps.getIntProperty("updateCheck.startUpCheck.timeout.read", 0, Integer.MAX_VALUE, timeoutDefault);
        ConnectionTimeouts connectionTimeouts = new ConnectionTimeouts(connectionTimeout, readTimeout);

        // Runs on the calling thread before any UI exists, which is why no dialog parent is
        // passed.
        BlockSplit result = checkForUpdate(settings, connectionTimeouts, connection, null);

        UpdateInfo latestVersion = (UpdateInfo) result.getFirst();
        // Both null means the server reported no newer version, so startup goes on without a
        // dialog. An error opens the dialog with a null version so that it checks again.
        if (latestVersion == null && result.getSecond() == null) {
            return null;
        }

        // The dialog's widgets are built on the UI thread, and the new dialog is returned to this
        // caller.
        return UiThread.syncCreate(
                () -> new UpdateCheckDialog(latestVersion, settings, restarter, updateStore, connection, executor, parent)
        );
    }

    private UpdateCheckDialog(@Nullable UpdateInfo latestVersion, @NotNull UpdateInfo2 settings, @NotNull Refreshable restarter,
                              @NotNull UpdateStateStore updateStore, @NotNull ProxyCredentials connection,
                              @NotNull TaskContext executor, @NotNull DialogParent parent) {

        super(
                2160,
                AppLocations.getSecondaryPath() + " needs to check for updates",
                "If necessary, please configure the proxy and retry.",
                parent
        );

        this.latestVersion = latestVersion;

        this.settings = settings;
        this.restarter = restarter;
        this.updateStore = updateStore;
        this.connection = connection;

        this.executor = executor;

        retryButton = new RetryButton(this, DialogStrings.appendEllipsis(DialogStrings.getProxyDialogTitle()), settings, connection, parent);
        skipButton = new SkipButton(this, "Skip");

        setTitle(UpdateStrings.checkNewVersionText());
        affirmativeAction().setName("Retry");
        cancelAction().setName("Exit");

        markAlwaysVisible();
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite shell) {
        // Two cards share one CardPanel: contentArea holds the progress bar and message during a
        // check, and resultArea holds the summary and wrapped details. showProgress and showResult
        // switch between the two cards.
        cardPanel = new CardPanel(shell);
        contentArea = WidgetFactory.createOutlinedComposite(cardPanel);
        {
            progressBar = WidgetFactory.createProgressBar(contentArea);
            messageLabel = WidgetFactory.createLabel(contentArea);
            Layouts.cachePreferredSize(messageLabel);

            GridLayoutHelper gridBuilder = GridLayoutHelper.createGrid(contentArea);
            gridBuilder.addColumnGrow();
            gridBuilder.place(progressBar, gridBuilder.addRowFixed(), 0);
            gridBuilder.addColumnFixed();
            gridBuilder.place(messageLabel, gridBuilder.addRowFixed(), 0);
        }

        resultArea = WidgetFactory.createOutlinedComposite(cardPanel);
        {
            resultLabel = WidgetFactory.createLabel(resultArea);
            detailLabel = new Label(resultArea, SWT.WRAP);

            GridLayoutHelper gridBuilder = GridLayoutHelper.createGrid(resultArea);
            gridBuilder.addColumnGrow();
            gridBuilder.place(resultLabel, gridBuilder.addRowFixed(), 0);
            gridBuilder.addColumnFixed();
            gridBuilder.place(detailLabel, gridBuilder.addRowScaled(), 0);
        }

        cardPanel.showCard(contentArea);
        Layouts.setPreferredSize(resultArea, new Point(500, 50));

        // Enabled is true but retry and skip are false, so Retry, OK and Skip all start disabled
        // until a result or the skip timer enables them.
        updateButtonState(true, false, false);

        return cardPanel;
    }

    @Override
    protected void populate(@NotNull ButtonBar area) {
        // The order of addition gives the buttons proxy, Retry, Skip and Exit, with Retry (the
        // affirmative action) as the default button.
        this.layout.addButton(area.addButton(retryButton, ButtonRole.OTHER));
        Button okButton = area.addButton(affirmativeAction(), ButtonRole.AFFIRMATION);
        this.layout.addButton(okButton);
        Button skipButton = area.addButton(this.skipButton, ButtonRole.AFFIRMATION);
        this.layout.addButton(skipButton);
        this.layout.addButton(area.addButton(cancelAction(), ButtonRole.CANCEL));

        setDefaultButton(okButton);
    }

    @Override
    protected void onOpened() {
        // Recorded before the check starts so that the minimum display time is measured from the
        // moment of opening.
        openedAt = System.currentTimeMillis();

        startUpdateCheck();

        super.onOpened();
    }

    @Override
    protected void onAffirmation() {
        startUpdateCheck();
    }

    @Override
    protected void dispose(int action) {
        // Action -1 ends the whole application: the display is disposed and the JVM exits, so
        // super.dispose is not reached on that path.
        if (action == -1) {
            UiThread.disposeDisplay();
            System.exit(0);
        }

        super.dispose(action);
    }

    /**
     * Close code 2 is used for every path that proceeds with startup: Skip, a local build as new
     * or newer, and an up-to-date check.
     */
    final void continueStartup() {
        super.close(2);
    }

    private void startUpdateCheck() {
        // Disables Retry, OK and Skip while the check runs, and this call also bumps the
        // generation.
        updateButtonState(false, false, false);

        // Taken after the disable so that the timer below belongs to this check alone, and any
        // later button change or result makes it stale.
        int generation = nextCheckGeneration();

        executor.execute(() -> {
            // If nothing has bumped the generation after the delay, for example because the check
            // is hanging on the network, Skip is enabled while Retry stays off.
            ThreadUtils.sleepSeconds(secondsUntilSkip);
            synchronized (this) {
                if (checkGeneration != generation) {
                    return;
                }
            }
            updateButtonState(true, false, true);
        });

        executor.execute(() -> {
            showProgress(DialogStrings.appendEllipsis("Checking for new version"), null, null);

            // A version already found by create() or an earlier run is reused; otherwise the check
            // runs here with the default timeouts and the dialog as parent.
            if (latestVersion == null) {
                BlockSplit result = checkForUpdate(settings, ProxyConnections.DEFAULT_CONNECTION_TIMEOUTS, connection, getOwner());
                BlockSplit error = (BlockSplit) result.getSecond();
                if (error != null) {
                    // The error text becomes the summary, the details stay empty, and both Retry
                    // and Skip are offered.
                    showResult((String) error.getFirst(), "", true, true);
                    return;
                }
                latestVersion = (UpdateInfo) result.getFirst();
                if (latestVersion == null) {
                    // No newer version: the dialog stays visible until 2000 ms after opening, then
                    // startup continues.
                    closeAfterDelay();
                    return;
                }
            }

            RemoteResource license = latestVersion.getLicense();
            // Without a license resource nothing can be downloaded, so only a manual upgrade is
            // reported, with Retry and Skip.
            if (license == null) {
                showResult(
                        "A manual upgrade is required to version " + latestVersion.getVersion(),
                        "Automatically upgrading to this version is not possible.",
                        true,
                        true
                );
                return;
            }

            showProgress(
                    DialogStrings.appendEllipsis("Fetching version " + latestVersion.getVersion() + " (build " + latestVersion.getStatus() + ")"),
                    null, null
            );

            // The download's outcome arrives at UpdateCheckDialogReporter, which calls back into
            // showProgress, showResult, restartOrExit or continueStartup.
            UpdateCallbacks callbacks = new UpdateCallbacks(settings.getBuildInfo(), settings.getSource(), executor, settings.getContext());
            callbacks.setDownload(license);
            callbacks.fetch(true, settings.getPolicy().isUpgradeInstallation(), connection, new UpdateCheckDialogReporter(this), getOwner());
        });
    }

    /**
     * Returns the new value so that a caller can capture it and later compare it with the current
     * counter.
     */
    final int nextCheckGeneration() {
        synchronized (this) {
            checkGeneration++;
            return checkGeneration;
        }
    }

    final void restartOrExit() {
        // The dialog may already be closed, for example by Skip, when the download finishes; in
        // that case nothing happens.
        if (getShell().isDisposed()) {
            return;
        }

        // When the restarter is ready it restarts. Otherwise the user is asked to restart, with
        // Retry and Skip off, and this class never disables Exit.
        if (restarter.isReady()) {
            restarter.refresh();
        }

        else {
            showResult("Application needs to be restarted", null, false, false);
        }
    }

    /**
     * Each call makes any pending skip timer stale. Retry and OK need enabled && retryAllowed, and
     * Skip needs enabled && skipAllowed. The widgets are updated on the UI thread, and the update
     * is dropped once the shell is disposed.
     */
    private void updateButtonState(boolean enabled, boolean retryAllowed, boolean skipAllowed) {
        nextCheckGeneration();
        UiThread.syncExecUnlessDisposed(() -> {
            retryButton.setEnabledByUser(enabled && retryAllowed);
            skipButton.setEnabledByUser(enabled && skipAllowed);
            affirmativeAction().setEnabledByUser(enabled && retryAllowed);
        }, getShell());
    }

    void showProgress(@NotNull String text, @Nullable Integer current, @Nullable Integer max) {
        UiThread.syncExecUnlessDisposed(() -> {
            cardPanel.showCard(contentArea);
            messageLabel.setText(text);
            // The bar moves only when both numbers are given, so text-only updates (null, null)
            // leave it where it was.
            if ((current != null) && (max != null)) {
                WidgetFactory.setProgress(current, max, progressBar);
            }
        }, cardPanel);
    }

    void showResult(@NotNull String summary, @Nullable String details, boolean retryAllowed, boolean skipAllowed) {
        // Bumped at once from the calling thread, so a skip timer that wakes before the UI block
        // runs cannot override this result's buttons.
        nextCheckGeneration();
        UiThread.syncExecUnlessDisposed(() -> {
            cardPanel.showCard(resultArea);
            resultLabel.setText(summary);
            // details are shown on a single line
            detailLabel.setText(TextUtils.nullToEmpty(details).replace("\n", " "));
            updateButtonState(true, retryAllowed, skipAllowed);
        }, cardPanel);
    }

    private void closeAfterDelay() {
        long now = System.currentTimeMillis();
        long openTime = openedAt + 2000;
        // E.g. opened 500 ms ago gives 1500, slept as 1.5 seconds.
        long millisUntilClose = openTime - now;

        // If more than 2000 ms have already passed, the value is negative, the sleep is skipped,
        // and the dialog closes at once.
        if (millisUntilClose >= 0) {
            ThreadUtils.sleepSeconds((double) millisUntilClose / 1000);
        }

        // Close code 2 continues startup, and the close is skipped if the shell has already been
        // disposed.
        UiThread.syncExecUnlessDisposed(() -> super.close(2), getShell());
    }

    /**
     * Runs one check and returns a pair: first the reported UpdateInfo or null, second an error
     * pair of message and IOException, or null. A run that saw no response, no completion and no
     * error becomes "Unknown error" with no exception. Two nulls therefore mean the check
     * completed and found no newer version, unlike a failure.
     */
    private static BlockSplit checkForUpdate(
        @NotNull UpdateInfo2 settings,
        @NotNull ConnectionTimeouts timeouts,
        @NotNull ProxyCredentials connection,
        @Nullable DialogParent parent
    ) {
        ValueHolder2 versionHolder = new ValueHolder2();
        NonNullValueHolder fetched = new NonNullValueHolder(false);
        ValueHolder2 errorHolder = new ValueHolder2();
        Runnable fetchTask = UpdateCheck.createCheck(
            false,
            timeouts,
            connection,
            Collections.emptyMap(),
            new UpdateFetchCallback(fetched, versionHolder, errorHolder),
            settings,
            parent
        );
        // Runs on the current thread, and the holders are read right after it returns.
        fetchTask.run();
        BlockSplit error = (BlockSplit) errorHolder.getValue();
        boolean completed = (Boolean) fetched.getValue();
        if ((error == null) && !completed) {
            error = new BlockSplit("Unknown error", null);
        }
        return new BlockSplit(versionHolder.getValue(), error);
    }
}
