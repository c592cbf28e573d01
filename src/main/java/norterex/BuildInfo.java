/*
 * Immutable build metadata: an optional build number, the build date and the version text shown to
 * users. Bootloader creates instances through the package-visible four-argument constructor, whose
 * last argument is ignored.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildInfo {
    /**
     * Null when the build properties give 0 or less.
     */
    @Nullable
    private final Integer buildNumber;
    @NotNull
    private final Date buildDate;
    @NotNull
    private final String displayVersion;

    private BuildInfo(@Nullable final Integer buildNumber, @NotNull final Date buildDate, @NotNull final String displayVersion) {
        this.buildNumber = buildNumber;
        this.buildDate = buildDate;
        this.displayVersion = displayVersion;
    }

    @Nullable
    public Integer getBuildNumber() {
        return buildNumber;
    }

    @NotNull
    public Date getBuildDate() {
        if (buildDate == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return buildDate;
    }

    @NotNull
    public String getDisplayVersion() {
        // Throws when the build properties lacked displayVersion, since parseBuildInfo stores that
        // value unchecked.
        if (displayVersion == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return displayVersion;
    }

    BuildInfo(final Integer buildNumber, final Date buildDate, final String displayVersion, final NoResourceClassLoader unused) {
        this(buildNumber, buildDate, displayVersion);
    }
}
