/*
 * Exposes build and release metadata through AppContext from one eagerly created singleton. The
 * constructor parses two fixed calendar dates, reads the build number, build date and display
 * version from a bundled build resource, and derives a fallback display version from getVersion.
 * getCommitId reads commit properties from classpath resources on every call instead of caching
 * them. getVersion feeds both the product id and the fallback display version.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BuildInfo4
implements AppContext {
    /**
     * Created during class initialization, so an exception thrown by the constructor makes loading
     * this class fail.
     */
    private static final BuildInfo4 instance = new BuildInfo4();

    public static BuildInfo4 getInstance() {
        return instance;
    }

    private final Date expiryDate;
    private final Date startDate;
    private final Date endDate;
    private final Integer buildNumber;
    private final Date buildDate;
    private final String defaultVersion;

    private BuildInfo4() {
        try {
            // Locale.US keeps parsing independent of the JVM default locale; the formatter is
            // local, so it is never shared between threads.
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            this.startDate = fmt.parse("2019-01-18");
            this.endDate = fmt.parse("2019-06-30");
        }
        catch (ParseException e) {
            // A parse failure aborts construction, and with it class initialization.
            throw new RegistrationException(e);
        }
        BuildInfo pz = Bootloader.readBuildInfoResource("/deepgit/build");
        this.buildNumber = pz.getBuildNumber();
        this.buildDate = pz.getBuildDate();
        String loadedVersion = pz.getDisplayVersion();
        // A loaded version of "0" is replaced by the version plus ".x", for example "3.2.x".
        // getVersion returns a constant, so calling it before all fields are set is harmless.
        this.defaultVersion = loadedVersion.equals("0") ? this.getVersion() + ".x" : loadedVersion;
        // When set, expiry is the build date plus 60 days; isTrial always returns false, so
        // this is always null.
        this.expiryDate = this.isTrial() ? new Date(this.buildDate.getTime() + TimeUnit.DAYS.toMillis(60L)) : null;
    }

    @Override
    @NotNull
    public String getProductId() {
        // The id ends with getVersion, so it changes whenever the version string changes.
        return "miratra.deepgit.release-" + this.getVersion();
    }

    @Override
    public Date getBuildDate() {
        return this.buildDate;
    }

    @Override
    public Integer getBuildNumber() {
        return this.buildNumber;
    }

    @Nullable
    @Override
    public String getCommitId() {
        // The result is the first 8 characters of the main commit id, followed by "-" and up to 8
        // characters of the second id.
        StringBuilder result = new StringBuilder();
        String deepgitCommit = BuildInfo4.readBuildProperty("deepgit.commit", "id");
        // readBuildProperty returns "?" or "" rather than null when data is missing, and both are
        // too short to pass this length check, so a missing main id yields null.
        if (deepgitCommit != null && deepgitCommit.length() > 8) {
            result.append(deepgitCommit.substring(0, 8));
            String sgkCommit = BuildInfo4.readBuildProperty("sgk.commit", "id");
            if (sgkCommit != null) {
                result.append("-");
                // A missing second resource gives "?", which is appended whole, producing an id
                // like "abcdef12-?".
                result.append(sgkCommit.substring(0, Math.min(8, sgkCommit.length())));
            }
            return result.toString();
        }
        return null;
    }

    @Override
    @NotNull
    public String getDisplayedVersion() {
        // A system property named displayedVersion overrides the value computed in the
        // constructor.
        return SystemProps.getStringProperty("displayedVersion", this.defaultVersion);
    }

    @Override
    @NotNull
    public String getVersion() {
        return "3.2";
    }

    @Override
    public boolean isTrial() {
        return false;
    }

    @Override
    @NotNull
    public Date getCutoffDate() {
        // Returns a new Date each time, so callers cannot change the stored start date.
        return new Date(this.startDate.getTime());
    }

    public Date getExpiryDate() {
        return this.expiryDate;
    }

    @NotNull
    public Date getEndDate() {
        // Unlike getCutoffDate, this returns the stored Date object itself, not a copy.
        return this.endDate;
    }

    /**
     * Returns the trimmed value of the property, "" when the property is absent, and "?" when the
     * resource URL is null or reading it throws IOException.
     */
    private static String readBuildProperty(String group2, String property) {
        try {
            URL zipResource = ClassUtils.getJarResourceUrl(BuildInfo4.class, "/deepgit/" + group2);
            if (zipResource == null) {
                return "?";
            }
            Properties props = new Properties();
            // try-with-resources closes the stream even if load throws.
            try (InputStream in = zipResource.openStream();){
                props.load(in);
            }
            String value = props.getProperty(property);
            return value != null ? value.trim() : "";
        }
        catch (IOException ex) {
            return "?";
        }
    }
}
