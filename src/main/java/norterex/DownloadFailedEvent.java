/*
 * Holds one failed download's version, date, optional URL, name, description and optional license
 * resource for UpdateMessage consumers. Every field is assigned once in the constructor. Each
 * field except the date is readable through a getter.
 */
package norterex;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DownloadFailedEvent implements UpdateMessage {
    private final String version;
    /**
     * Stored but not returned by any getter in this class.
     */
    private final Date date;
    private final URL url;
    private final String name;

    private final String description;
    private final RemoteResource license;

    public DownloadFailedEvent(@NotNull String version, @NotNull Date date, @Nullable URL url, @NotNull String name, @NotNull String description, @Nullable RemoteResource license) {
        this.version = version;
        this.date = date;
        this.url = url;
        this.name = name;
        this.description = description;
        this.license = license;
    }

    public String getVersion() {
        return this.version;
    }

    @Nullable
    public URL getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    @Nullable
    public RemoteResource getLicense() {
        return this.license;
    }
}
