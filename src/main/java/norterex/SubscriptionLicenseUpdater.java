/*
 * Keeps a subscription license current by asking a license server for newer data and writing it to
 * the license file. checkLicense uses the renewal date to decide whether to contact the server now
 * or later. fetchLicense posts the cached license bytes, and sendLicenseRequest classifies the
 * reply and calls one listener method. Every check path ends in scheduleCheck or in a listener
 * that schedules one, so one checkAsync call keeps checks running.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubscriptionLicenseUpdater {
    private final static Logger2 log = LoggerFactory.getLogger("sc.licenseUpdater");

    /**
     * Read once when the class loads. When true, dated subscriptions skip the monthly and daily
     * spacing, and the server URL gets &forceSend.
     */
    private final static boolean checkForLatest =
            SystemProps.getBooleanProperty("startup.checkForLatestSubscriptionLicense", false);

    final TrialState updateState;
    private final HttpProxySettings connectionSettings;
    private final TaskContext taskRunner;
    private final ProxyCredentials networkConfig;
    private final LicenseProvider licenseProvider;
    private final AppContext ui;
    private final LicenseRequestFactory requestBuilder;
    final LicenseManager licenseStorage;
    private final URL serverUrl;
    Notification activeUpdate;

    public SubscriptionLicenseUpdater(
            @NotNull String baseUrl,
            @NotNull LicenseManager licenseStorage,
            @NotNull TrialState updateState,
            @NotNull HttpProxySettings connectionSettings,
            @NotNull TaskContext taskRunner,
            @NotNull ProxyCredentials networkConfig,
            @NotNull LicenseProvider licenseProvider,
            @NotNull AppContext ui,
            @NotNull LicenseRequestFactory requestBuilder) {
        this.licenseStorage = licenseStorage;
        this.updateState = updateState;
        this.connectionSettings = connectionSettings;
        this.taskRunner = taskRunner;
        this.networkConfig = networkConfig;
        this.licenseProvider = licenseProvider;
        this.ui = ui;
        this.requestBuilder = requestBuilder;
        try {
            // A malformed URL makes construction fail with RegistrationException rather than
            // failing later at request time.
            serverUrl = new URL(baseUrl + (checkForLatest ? "&forceSend" : ""));
        } catch (MalformedURLException exception) {
            throw new RegistrationException(exception);
        }
    }

    @NotNull
    public RegisterLicenseDialog createCheckTask(
            @Nullable LicenseStatus errorStatus,
            @Nullable Restarter restarter,
            @NotNull DialogParent parent) {
        RegisterLicenseDialog dialog = new RegisterLicenseDialog(errorStatus,
                connectionSettings, updateState, this,
                licenseStorage, ui, requestBuilder, licenseProvider,
                restarter, parent);
        return dialog;
    }

    @NotNull
    public RegisterPage createLicenseTask(
            @Nullable File initialLicenseFile,
            @NotNull LicenseStep initialLicenseStep,
            @NotNull DialogParent parent) {
        return new RegisterPage(initialLicenseFile, this, licenseStorage, connectionSettings, requestBuilder,
                licenseProvider, initialLicenseStep, parent);
    }

    /**
     * Runs the first check on the task runner so the caller is not blocked by network I/O; later
     * checks come from scheduled DelayedCheckTasks.
     */
    public void checkAsync(@NotNull final ItemObserver observer) {
        taskRunner.execute(new Runnable() {
            @Override
            public void run() {
                checkLicense(observer);
            }
        });
    }

    public TaskContext getTaskRunner() {
        return taskRunner;
    }

    public ProxyCredentials getNetworkConfig() {
        return networkConfig;
    }

    /**
     * Posts the request bytes and reports the outcome through exactly one listener call. An
     * unrecognized reply, a ServiceException or an IOException ends in onError.
     */
    public void sendLicenseRequest(LicenseUpdateListener listener, byte[] requestBytes) {
        try {
            HttpURLConnection cnx = (HttpURLConnection) ProxyConnections.openConnection(serverUrl, connectionSettings,
                    networkConfig);
            cnx.setDoInput(true);
            cnx.setDoOutput(true);
            cnx.setRequestMethod("POST");
            cnx.connect();
            try (OutputStream out = cnx.getOutputStream()) {
                out.write(requestBytes);
            }

            ByteArrayOutputStream copyBytes = new ByteArrayOutputStream(5000);
            // The whole reply is read into memory through a LimitedInputStream with a 10000-byte
            // limit.
            FileUtils2.copyStream(new LimitedInputStream(FileUtils2.openInputStream(cnx), 10000L), copyBytes);
            byte[] writeBytes = copyBytes.toByteArray();
            // Called as soon as any reply arrives, before it is classified, so empty and message
            // replies count too; a connection or read failure skips it. scheduleIfDue measures its
            // intervals from updateState.getLastShown().
            updateState.markShown();
            if (writeBytes.length < 1) {
                listener.onEmptyResponse();
                return;
            } else if (writeBytes[0] == 1) {
                // message response
                if (writeBytes.length < 2) {
                    log.warn("invalid message result");
                    listener.onInvalidResponse();
                    return;
                }
                // A first byte of 1 marks a message. Byte 1 is the severity, sign-extended when
                // widened to int, and the rest is Properties text with message and info keys; a
                // reply shorter than two bytes is invalid.
                int severity = writeBytes[1];

                Properties props = new Properties();
                props.load(new ByteArrayInputStream(writeBytes, 2, writeBytes.length - 2));

                listener.onMessage(props.getProperty("message"), props.getProperty("info"), severity);
                return;
            } else if (writeBytes[0] == 2) {
                try {
                    // A first byte of 2 marks license data starting at offset 1. A status other
                    // than VALID is reported, and nothing is written.
                    BlockSplit<License, byte[]> newBlocks = licenseStorage.loadFromSources(new ByteArrayInputSource(writeBytes, 1));
                    LicenseStatus result = licenseStorage.checkStatus(newBlocks.getFirst());
                    if (result != LicenseStatus.VALID) {
                        log.info("New license: " + result.getCode());
                        listener.onNewLicense(result);
                        return;
                    }
                    byte[] byteBlock = newBlocks.getSecond();
                    // requestBytes are the cached license bytes, so equality means the server
                    // holds the same license and no write is needed.
                    if (Arrays.equals(requestBytes, byteBlock)) {
                        listener.onUnchanged();
                        return;
                    }

                    listener.onNewLicenseData(byteBlock);

                    return;
                } catch (ServiceException ignored) {
                    // fall through
                }
            }
        } catch (IOException exception) {
            log.error("Could not check subscription license state", exception);
        }
        // Reached for a first byte other than 1 or 2, a ServiceException while parsing license
        // data, or an IOException.
        listener.onError();
    }

    /**
     * Null means success; on failure the license file is returned so the caller can name its
     * directory.
     */
    @Nullable
    public File writeLicense(@NotNull byte[] licenseData) {
        return writeLicense(licenseData, true);
    }

    @Nullable
    public File writeLicense(@NotNull byte[] licenseData, boolean backup) {
        File licenseFile = licenseStorage.getFile();
        try {
            // The backup name is a yyMMdd-HHmmss timestamp plus a unique temp suffix in the
            // license directory. The temp file is deleted so the current license can be renamed
            // onto that path.
            if (backup) {
                String timestamp = new SimpleDateFormat("yyMMdd-HHmmss").format(new Date());
                File backupFile = FileUtils2.createTempFile("license-replaced-" + timestamp + "-", null, licenseFile.getParentFile());
                backupFile.delete();
                licenseFile.renameTo(backupFile);
            }
            try (OutputStream fos = new FileOutputStream(licenseStorage.getFile())) {
                FileUtils2.copyStream(new ByteArrayInputStream(licenseData), fos);
            }
        } catch (IOException exception) {
            log.error("Failed to write license file " + licenseFile, exception);
            return licenseFile;
        }
        return null;
    }

    public String getHost() {
        return serverUrl.getHost();
    }

    /**
     * Uses the renewal date to choose between a due-only check and an immediate fetch. Example
     * with expiry on day 20 and now on day 10: day 10 is not before day 6 (expiry minus 14) but is
     * before day 17 (expiry minus 3), so a daily due check runs and another check is queued for
     * one hour later. From day 17 on, it fetches at once.
     */
    final void checkLicense(ItemObserver observer) {
        License license = licenseStorage.getLicense();
        Date expiryDate = license.getRenewalDate();
        // Unregistered or undated licenses get a fetch at most every 30 days, plus an hourly
        // recheck.
        if (!license.isRegistered() || expiryDate == null) {
            // check only once a month (30 days) if there is no subscription renewal date
            scheduleIfDue(2592000000L, observer);

            // check once an hour
            scheduleCheck(3600000L, observer);
            return;
        }
        long now = System.currentTimeMillis();
        long expiryMillis = expiryDate.getTime();
        if (now < expiryMillis - 1209600000L && !checkForLatest) {
            // check only once a month if the license does not expire within 14 days
            scheduleIfDue(2592000000L, observer);

            // check once an hour
            scheduleCheck(3600000L, observer);
            return;
        }
        if (now < expiryMillis - 259200000L && !checkForLatest) {
            // check once a day if the license does not expire within 3 days
            scheduleIfDue(86400000L, observer);

            // check once an hour
            scheduleCheck(3600000L, observer);
            return;
        }

        // check immediately; the grace period ends a week after the expiry date
        fetchLicense(new ExpiryCheckCallback(this, observer, observer, now,
                expiryMillis + 604800000L, expiryDate, license));
    }

    /**
     * One-shot task; when it fires it calls checkLicense, which schedules the next check.
     */
    void scheduleCheck(long delayMillis, ItemObserver observer) {
        new DelayedCheckTask(this, delayMillis, false, observer).reschedule();
    }

    /**
     * Fetches only once delayMillis has passed since the last recorded reply. For example, with
     * the last reply at hour 0 and a 24-hour delay, the fetch is skipped until hour 24.
     */
    private void scheduleIfDue(long delayMillis, ItemObserver observer) {
        long lastShown = updateState.getLastShown();
        long nextDue = lastShown + delayMillis;
        long now = System.currentTimeMillis();
        if (now < nextDue) {
            return;
        }

        fetchLicense(new MessageResponseHandler(this, observer));
    }

    /**
     * Without cached license bytes there is nothing to send, so onError runs at once and the
     * network is not used.
     */
    private void fetchLicense(AbstractLicenseUpdateListener listener) {
        log.info("Checking for new license");
        byte[] licenseBytes = licenseStorage.getCachedBytes(false);
        if (licenseBytes == null) {
            listener.onError();
            return;
        }
        sendLicenseRequest(listener, licenseBytes);
    }
}
