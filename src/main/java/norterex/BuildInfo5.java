/*
 * Holds one eagerly created singleton with the build metadata: a fixed cutoff date, the build
 * number and date read through Bootloader, a version tag and an optional trial expiry, all set
 * once in the constructor. The getters return these fields. The license-window and expiry methods
 * work out dates relative to the build date against the current clock. Commit ids are not cached;
 * each call re-reads the properties files under /norterex/ in the jar.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BuildInfo5 implements AppContext {

    /**
     * Built during class initialisation, so a parse failure or a failed cutoff check in the
     * constructor surfaces on the first use of the class.
     */
    private static final BuildInfo5 instance = new BuildInfo5();

    public static BuildInfo5 getInstance() {
        return instance;
    }

    private final Date expiryDate;
    private final Date cutoffDate;
    private final Integer buildNumber;
    private final Date buildDate;
    private final String versionTag;

    private BuildInfo5() {
        // ensure that cutoffDate <= buildDate

        try {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Parsed before the build info is read, because the check below compares the build
            // date against it.
            cutoffDate = dateFormat.parse("2018-11-30");
        } catch (final ParseException e) {
            throw new RegistrationException(e);
        }

        BuildInfo buildInfo = Bootloader.readBuildInfoResource("/norterex/build");

        buildNumber = buildInfo.getBuildNumber();
        buildDate = buildInfo.getBuildDate();

        // Rejects a build whose date is earlier than the cutoff; equal dates pass, since only a
        // strictly later cutoff fails.
        Assertions.check(!cutoffDate.after(buildDate));

        final String displayVersion = buildInfo.getDisplayVersion();
        // A display version of "0" falls back to the major.minor plus ".x", e.g. "18.2" gives
        // "18.2.x".
        versionTag = !displayVersion.equals("0") ? displayVersion : getVersion() + ".x";
        // isTrial returns false here, so expiryDate stays null; a trial build would expire 30 days
        // after its build date.
        expiryDate = isTrial() ? new Date(buildDate.getTime() + TimeUnit.DAYS.toMillis(30)) : null;
    }

    @Override
    @NotNull
    public String getProductId() {
        final String productId = "miratra.norterex.release-" + getVersion();
        return productId;
    }

    @Override
    public Date getBuildDate() {
        return this.buildDate;
    }

    @Override
    public Integer getBuildNumber() {
        return this.buildNumber;
    }

    @Override
    @Nullable
    public String getCommitId() {
        final StringBuilder commitIdBuilder = new StringBuilder();
        String baseCommitId = readBuildProperty("norterex.commit", "id");
        // readBuildProperty never returns null; it gives "?" or "" on failure, so these short
        // values (and any id of 8 or fewer characters) fall through to null.
        if (baseCommitId != null && baseCommitId.length() > 8) {
            commitIdBuilder.append(baseCommitId.substring(0, 8));

            baseCommitId = readBuildProperty("sgk.commit", "id");
            if (baseCommitId != null) {
                commitIdBuilder.append("-");
                // Example: ids "abcdef1234" and "99887766aa" give "abcdef12-99887766"; a missing
                // sgk file gives "abcdef12-?".
                commitIdBuilder.append(baseCommitId.substring(0, Math.min(8, baseCommitId.length())));
            }
            return commitIdBuilder.toString();
        }
        return null;
    }

    @Override
    @NotNull
    public String getDisplayedVersion() {
        // A JVM system property named displayedVersion, when set, replaces the version tag.
        final String displayedVersion = SystemProps.getStringProperty("displayedVersion", versionTag);
        return displayedVersion;
    }

    @Override
    @NotNull
    public String getVersion() {
        final String majorMinor = "18.2";
        return majorMinor;
    }

    @Override
    public boolean isTrial() {
        return false;
    }

    @Override
    @NotNull
    public Date getCutoffDate() {
        // Returns a copy, so a caller mutating the Date cannot change the stored cutoff.
        final Date cutoffDate = new Date(this.cutoffDate.getTime());
        return cutoffDate;
    }

    public String getFullVersion() {
        // Missing or unreadable commit files show up as "?" segments rather than failing.
        return versionTag + "-" + buildNumber + "-" + readBuildProperty("norterex.commit", "id") + "-jgit-" + readBuildProperty("jgit.commit", "id") + "-trilead-" + readBuildProperty("trilead.commit", "id");
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    @Nullable
    public Boolean getExpired() {
        if (expiryDate == null) {
            return null;
        } else if (hasPassed(new Date(expiryDate.getTime() + 28L * 24 * 60 * 60 * 1000))) {
            // more than 28 days past the expiry date
            return Debug.GRACE_EXPIRED;
        } else if (hasPassed(expiryDate)) {
            return Boolean.TRUE;
        } else {
            return null;
        }
    }

    public boolean isExpired(boolean update) {
        final Date endDate = getLicenseEnd(update);
        return hasPassed(endDate);
    }

    public Date getLicenseEnd(boolean update) {
        // The window is 180 days when update is true and 120 days otherwise, counted from the
        // build date.
        final int licenseDays = update ? 6 * 30 : 4 * 30;
        return new Date(buildDate.getTime() + TimeUnit.DAYS.toMillis(licenseDays));
    }

    public String getDownloadUrl() {
        // Spaces become dashes and dots become underscores, e.g. "18.2.x" turns into "18_2_x".
        return "http://www.vendor.example/norterex/download?version=" + versionTag.replace(' ', '-').replace('.', '_');
    }

    private static boolean hasPassed(final Date date) {
        final Date now = new Date();
        // Strictly after: at the exact instant of date this is still false.
        return now.after(date);
    }

    private static String readBuildProperty(final String name, final String property) {
        try {
            final URL url = ClassUtils.getJarResourceUrl(BuildInfo5.class, "/norterex/" + name);
            // "?" marks a missing resource or an IO failure; "" marks a present file without the
            // key.
            if (url == null) {
                return "?";
            }
            final Properties buildProperties = new Properties();
            try (InputStream buildPropertiesStream = url.openStream()) {
                buildProperties.load(buildPropertiesStream);
            }
            final String value = buildProperties.getProperty(property);
            return value != null ? value.trim() : "";
        } catch (final IOException e) {
            return "?";
        }
    }

}
