package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The build of the running program as the updater reports it: in its log, in the status lines
 * its launch scripts write and in failure reports. It describes this product's build until
 * {@link #logStart} names the program that was started.
 */
public final class BuildInfo3 {

    private static final Logger2 LOG = LoggerFactory.getLogger("updater");

    @Nullable
    private static volatile AppContext app;
    /**
     * Main class the updater process is started with; "?" inside the updater itself.
     */
    private static volatile String updaterMainClass = "?";

    private BuildInfo3() {
    }

    /**
     * Returns the updater's logger.
     */
    @NotNull
    public static Logger2 getLogger() {
        return LOG;
    }

    /**
     * Returns the build of the running program: its build number, or its build date
     * (yyyy-MM-dd) for a build without a number.
     */
    @NotNull
    public static String getBuild() {
        AppContext context = getApp();
        Integer buildNumber = context.getBuildNumber();
        if (buildNumber != null) {
            return String.valueOf(buildNumber);
        }
        Date buildDate = context.getBuildDate();
        return buildDate != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(buildDate) : "?";
    }

    /**
     * Returns the major version of the running program, which names its updates directory.
     */
    @NotNull
    public static String getMajorVersion() {
        return getApp().getVersion();
    }

    /**
     * Remembers the started program and the updater's main class, and logs which build started.
     *
     * @param updaterClass main class of the updater process, "?" where no updater is started
     */
    public static void logStart(@NotNull AppContext started, @NotNull Logger2 logger, @NotNull String updaterClass) {
        app = started;
        updaterMainClass = updaterClass;
        String commitId = started.getCommitId();
        logger.info("Starting " + started.getProductId() + " " + started.getDisplayedVersion()
                    + " (build " + getBuild() + (commitId != null ? ", commit " + commitId : "") + ")");
    }

    /**
     * Returns the main class the updater process is started with.
     */
    @NotNull
    public static String getUpdaterMainClass() {
        return updaterMainClass;
    }

    @NotNull
    private static AppContext getApp() {
        AppContext context = app;
        return context != null ? context : BuildInfo5.getInstance();
    }
}
