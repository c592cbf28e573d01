/*
 * Immutable description of one update found by a check. It holds a status code, version, build
 * number and date, plus an optional URL, release notes, message and license resource. The
 * constructor rejects a null version, build number or date, so the null checks in their getters
 * cannot fire for instances built through it. getDate returns the stored Date object itself, so a
 * caller that mutates it changes this record.
 */
package norterex;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UpdateInfo {

    /**
     * Any int is accepted and stored as given; this class attaches no meaning to the value.
     */
    private final int status;
    private final String version;
    private final String buildNumber;
    private final Date date;
    private final URL url;
    private final String releaseNotes;
    private final String message;
    private final RemoteResource license;

    public UpdateInfo(int status,
                      @NotNull String version,
                      @NotNull String buildNumber,
                      @NotNull Date date,
                      @Nullable URL url,
                      @Nullable String releaseNotes,
                      @Nullable String message,
                      @Nullable RemoteResource license) {
        // The argument index in these messages counts status as argument 0, so version is reported
        // as argument 1.
        if (version == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        if (buildNumber == null) {
            throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
        }
        if (date == null) {
            throw new IllegalArgumentException("Argument " + "3" + " for @NotNull parameter must not be null");
        }

        this.status = status;
        this.version = version;
        this.buildNumber = buildNumber;
        this.date = date;
        this.url = url;
        this.releaseNotes = releaseNotes;
        this.message = message;
        this.license = license;
    }

    public int getStatus() {
        return status;
    }

    @NotNull
    public String getVersion() {
        // The copy is checked before it is returned to keep the @NotNull contract. Given the
        // constructor checks, this cannot throw.
        String tmp = this.version;
        if (tmp == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return tmp;
    }

    @NotNull
    public String getBuildNumber() {
        String tmp = this.buildNumber;
        if (tmp == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return tmp;
    }

    @NotNull
    public Date getDate() {
        Date tmp = this.date;
        if (tmp == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return tmp;
    }

    /**
     * Returns null when the constructor received null, so callers must check before opening the
     * URL.
     */
    @Nullable
    public URL getUrl() {
        return url;
    }

    @Nullable
    public String getReleaseNotes() {
        return releaseNotes;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public RemoteResource getLicense() {
        // Like the other optional getters, this has no fallback and returns exactly what the
        // constructor was given.
        return license;
    }

}
