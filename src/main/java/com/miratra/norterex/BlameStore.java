/*
 * Decides whether and how often to show license reminder dialogs, using a license match for the
 * current OS and the user's Git identity. create builds the store and falls back to one without a
 * match if matching throws. init must run before maybeNag: it returns early unless a reminder
 * applies, and otherwise reads the global Git user name and email and sets licenseType. maybeNag
 * throttles reminders through lastNagTime, and showNag reopens its dialog until option 2 is
 * chosen. Timing limits come from system properties read once into static fields.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.Debug;
import norterex.BuildInfo5;
import norterex.DateFormats;
import norterex.DialogParent;
import norterex.GitExecutable;
import norterex.GitSettings2;
import norterex.ItemObserver;
import norterex.License;
import norterex.LicenseActivationChecker;
import norterex.LicenseMatch;
import norterex.LicenseMatchFactory;
import norterex.LoggerFactory;
import norterex.NonCommercialDialog;
import norterex.OptionHandler;
import norterex.OsKind;
import norterex.Platform2;
import norterex.PurchaseLink;
import norterex.ReadOnlyGuard;
import norterex.GitRepositoryHandle;
import norterex.SystemProps;
import norterex.Severity2;
import norterex.ThreadUtils;
import norterex.TrialState;

public class BlameStore {
    /**
     * Milliseconds between reminders; the constructor checks that it lies between 0 and three
     * hours (10,800,000 ms).
     */
    private static final int delayBetweenNags = SystemProps.getIntProperty("debug.cmode.delayBetweenNags", 0, 3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000);
    /**
     * Days after the build's cutoff date before any reminder appears; the constructor checks that
     * it lies between 0 and 50.
     */
    private static final int nagDelayDaysAfterRelease = SystemProps.getIntProperty("debug.cmode.nagDelayDaysAfterRelease", 0, 50, 50);
    /**
     * Used as the modulus of the day of year in maybeNag; a value of 0 would throw
     * ArithmeticException there.
     */
    private static final int nagEvaluationFrequencyDays  = SystemProps.getIntProperty("debug.cmode.nagEvaluationFrequencyDays", 1,  3, 3);
    /**
     * Each force flag is read from the property store and falls back to the system property of the
     * same name.
     */
    private static final boolean forceInPreview = SystemProps.getBooleanProperty("debug.cmode.forceInPreview", SystemProps.getSystemBooleanProperty("debug.cmode.forceInPreview", false));
    private static final boolean forceForRegisteredUsers = SystemProps.getBooleanProperty("debug.cmode.forceForRegisteredUsers", SystemProps.getSystemBooleanProperty("debug.cmode.forceForRegisteredUsers", false));
    /**
     * Null when create's matching threw; every license check then treats the store as unmatched.
     */
    private final LicenseMatch licenseMatch;
    /**
     * Creation time, which init uses to hold back the first reminder until 10 seconds after start.
     */
    private final long startTime;
    private boolean purchased;
    private String userName;
    private String userEmail;
    private LicenseType licenseType;
    /**
     * Start of the current reminder interval; maybeNag shows nothing while it plus
     * delayBetweenNags lies in the future.
     */
    private long lastNagTime;
    /**
     * Becomes true only when init runs to its end.
     */
    private boolean initialized;

    @NotNull
    public static String buildMessage(@Nullable String userName, @Nullable String userEmail , @NotNull String originalUrl, @NotNull final BlameStore lang) {
        if (originalUrl == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (lang == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        final StringBuilder sb = new StringBuilder();
        // Null when no promotion applies, and then the promotional block is left out.
        String promoText = getPromotionText(lang, PurchaseLink.buildPurchaseUrl(originalUrl, lang));
        if (promoText != null) {
            sb.append("*");
            sb.append(ReadOnlyGuard.checkNotNull("Commercial Version - Promotional Offer", "\u5546\u4e1a\u7248 - \u4fc3\u9500\u4f18\u60e0"));
            sb.append("*\n");
            sb.append(promoText);
            sb.append("\n\n");
        }

        sb.append("*");
        sb.append(ReadOnlyGuard.checkNotNull("Registration of a non-commercial license", "\u6ce8\u518c\u975e\u5546\u4e1a\u8bb8\u53ef\u8bc1"));
        sb.append("*\n");
        if (lang.hasLicense()) {
            final String url = LicenseActivationChecker.buildRegisterNonCommercialUrl(userName, userEmail);
            sb.append(ReadOnlyGuard.checkNotNull("To request a non-commercial license, visit [" + url + " www.examplesoft.example].\n", "\u8981\u7533\u8bf7\u975e\u5546\u4e1a\u8bb8\u53ef\uff0c\u8bf7\u81f3[" + url + " www.examplesoft.example]\n"));
        } else {
            sb.append("Your non-commercial license will be tied to your configured Git email address (in your .gitconfig or .git\\/config) and transferred to Examplesoft for registration purposes. We will handle this information carefully and won't pass it to third parties.\n");
        }
        final String string = sb.toString();
        if (string == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return string;
    }

    @NotNull
    public static BlameStore create() {
        final BlameStore blameStore;
        try {
            // Any Throwable thrown while matching or creating the store leads to a store with no
            // match; the error is logged only in debug builds.
            final LicenseMatch match = LicenseMatchFactory.match(currentOs());
            // ReadOnlyGuard is enabled only for a matched license whose match reports
            // isChineseLanguage.
            if (match.isMatch() && match.isChineseLanguage()) {
                ReadOnlyGuard.setEnabled(true);
            }
            blameStore = new BlameStore(match);
        }

        catch (Throwable t) {
            if (Debug.DEBUG_BUILD) {
                LoggerFactory.getLogger("norterex.cmode").error(t.getMessage(), t);
            }
            final BlameStore blameStore2 = new BlameStore(null);
            if (blameStore2 == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            }
            return blameStore2;
        }
        if (blameStore == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return blameStore;
    }

    @NotNull
    public static OsKind currentOs() {
        final OsKind os;
        if (Platform2.isWindows()) {
            os = OsKind.windows;
        } else if (Platform2.isMac()) {
            os = OsKind.osx;
        } else if (Platform2.isLinux()) {
            os = OsKind.linux;
        } else {
            os = OsKind.other;
        }
        final OsKind os2 = os;
        if (os2 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return os2;
    }

    private BlameStore(@Nullable final LicenseMatch licenseMatch) {
        Assertions.check(0 <= delayBetweenNags && delayBetweenNags <= 3 * 60 * 60 * 1000);
        Assertions.check(0 <= nagDelayDaysAfterRelease && nagDelayDaysAfterRelease <= 10 * 5);
        this.licenseMatch = licenseMatch;
        this.startTime = System.currentTimeMillis();
    }

    public boolean hasLicense() {
        return licenseMatch != null && licenseMatch.isMatch();
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Nullable
    public String getUpdateCheckId() {
        if (licenseMatch == null) {
            return "?";
        }
        final int updateCheckHash = licenseMatch.getUpdateCheckHash();
        if (updateCheckHash > 0) {
            return String.valueOf(updateCheckHash);
        }
        return null;
    }

    /**
     * Returns early, leaving licenseType null so maybeNag never shows anything, when there is no
     * matched license, when the license counts as commercial (unless forced), or during a trial or
     * the grace period after release (unless forced).
     */
    public void init(@NotNull final License config, @NotNull TrialState state, @NotNull final GitSettings2 settings, final boolean current) {
        if (config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (state == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (licenseMatch == null || !this.licenseMatch.isMatch()) {
            return;
        }
        LicenseActivationChecker.disableActivation();
        purchased = config.hasFeatureList();
        // Commercial means either not flagged non-commercial or having a feature list.
        final boolean commercial = !config.isNonCommercial() || purchased;
        if (!forceForRegisteredUsers && commercial) {
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();

        // no nagging for trial builds or shortly after the release
        final BuildInfo5 instance = BuildInfo5.getInstance();
        // The L suffixes keep this in long: with the default of 50 days, 50 * 86,400,000 =
        // 4,320,000,000 ms, which would overflow an int.
        final boolean tooEarly = instance.isTrial() || currentTimeMillis < instance.getCutoffDate().getTime() + nagDelayDaysAfterRelease * 24L * 60L * 60L * 1000L;
        if (!forceInPreview && tooEarly) {
            return;
        }

        // Failures to read the Git config are ignored and leave name and email null, which
        // buildMessage accepts.
        try {
            final File gitExe = settings.getGitExe();
            if (gitExe != null) {
                final FileBasedConfig toConfig = GitRepositoryHandle.loadGlobalConfig(GitExecutable.createFs(gitExe));
                userName = toConfig.getString("user", null, "name");
                userEmail = toConfig.getString("user", null, "email");
            }
        }
        catch (IOException e) {
        }
        catch (ConfigInvalidException ex) {
        }
        if (current) {
            // Sleeps until 10 seconds after creation; for example, init running 3,000 ms after
            // creation sleeps 7,000 ms.
            final long n = this.startTime + 10000L - currentTimeMillis;
            if (n > 0L) {
                ThreadUtils.sleepMillis(n);
            }
            // Chosen so that lastNagTime + delayBetweenNags equals now plus one day, which keeps
            // the first reminder at least a day away whatever the delay is; when current is false
            // it stays 0 and the first maybeNag may show at once.
            this.lastNagTime = currentTimeMillis + 24L * 60L * 60L * 1000L - delayBetweenNags;
        }
        // A commercial demo or commercial license gets the evaluation reminder, anything else the
        // non-commercial one.
        if (TrialState.isCommercialDemo(state, config) || commercial) {
            licenseType = LicenseType.evaluation;
        } else {
            licenseType = LicenseType.noncommercial;
        }
        initialized = true;
    }

    public void maybeNag(final DialogParent progressMonitor) {
        if (licenseType == null) {
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        // A skipped evaluation day still updates lastNagTime below, so it also restarts the delay.
        if (lastNagTime + delayBetweenNags > currentTimeMillis) {
            return;
        }
        lastNagTime = currentTimeMillis;
        // Evaluation reminders appear only on days whose day of year divides by the frequency:
        // with 3, day 99 passes and day 100 (100 % 3 = 1) does not.
        if (licenseType == LicenseType.evaluation && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % nagEvaluationFrequencyDays != 0) {
            return;
        }
        // Passes 30,000 as waitMillis to the dialog.
        showNag(userName, userEmail, 30000, progressMonitor, OptionHandler.DUMMY);
    }

    public void offerPromotion(final ItemObserver itemObserver) {
        // Only a matched license with a feature list gets the promotion page, and only while
        // getPromotionText returns text.
        if (licenseMatch == null || !this.licenseMatch.isMatch()) {
            return;
        }
        if (!purchased) {
            return;
        }
        final String linkKey = "purchase";
        final String promoText = getPromotionText(this, linkKey);
        if (promoText != null) {
            itemObserver.onCreate(new PurchaseNoticePage(this, "promotion-zh", null, ReadOnlyGuard.checkNotNull("Commercial Version - Promotional Offer", "\u5546\u4e1a\u7248 - \u4fc3\u9500\u4f18\u60e0"), Severity2.INFO, null, true, itemObserver, promoText));
        }
    }

    private void showNag(@Nullable final String name, @Nullable final String email, final int waitMillis, final DialogParent progressMonitor, final OptionHandler handler) {
        // any option other than 2 shows the reminder again
        final OptionHandler callback = (option) -> {
            if (option == 2) {
                handler.handleOption(option);
            } else {
                this.showNag(name, email, waitMillis, progressMonitor, handler);
            }
        };
        if (licenseType == LicenseType.noncommercial) {
            new NonCommercialDialog(null, buildMessage(name, email, "reminder-non-commercial", this), waitMillis, true, progressMonitor).show(callback);
        } else {
            final String url = PurchaseLink.buildPurchaseUrl("reminder-evaluation", this);
            final String promoText = getPromotionText(this, url);
            new EvaluationDialog(url, promoText, waitMillis, progressMonitor).show(callback);
        }
    }

    @Nullable
    private static String getPromotionText(@NotNull final BlameStore store, @NotNull final String url) {
        if (store == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (!store.hasLicense()) {
            return null;
        }
        if (!ReadOnlyGuard.isEnabled()) {
            return null;
        }
        if (!new Date().after(DateFormats.createDate(2019, 4, 15))) {
            return ReadOnlyGuard.checkNotNull("The promotional offer is extended to April 15, 2019: the original price is 500 yuan and the promotional price is 149 yuan. A 70% discount, opportunity knocks only once. Support Alipay payment, click to buy: [" + url + " www.examplesoft.example]", "\u4fc3\u9500\u4f18\u60e0\u5ef6\u957f\u81f32019\u5e744\u670815\u65e5\uff1a\u539f\u4ef7500\u5143\uff0c\u4fc3\u9500\u4ef7149\u5143\u3002\u4e09\u6298\u6298\u6263\uff0c\u673a\u4e0d\u53ef\u5931\u65f6\u4e0d\u518d\u6765\u3002\u652f\u6301\u652f\u4ed8\u5b9d\u4ed8\u6b3e\uff0c\u70b9\u51fb\u8d2d\u4e70[" + url + " www.examplesoft.example]");
        }
        return null;
    }

}
