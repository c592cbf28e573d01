/*
 * Holds one finished download's version, date, optional URL, name, description and optional
 * license resource for UpdateDetails consumers. Every field is assigned once in the constructor
 * and read back through getters. Only the URL and the license may be null.
 */
package norterex;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DownloadFinishedEvent implements UpdateDetails {
    private final String version;
    private final Date date;
    private final URL url;
    private final String name;

    private final String description;
    /**
     * Null when the finished item carries no license resource.
     */
    private final RemoteResource license;

    public DownloadFinishedEvent(String version, Date date, @Nullable URL url, String name, String description, @Nullable RemoteResource license) {
        this.version = version;
        this.date = date;
        this.url = url;
        this.name = name;
        this.description = description;
        this.license = license;
    }

    @NotNull
    public String getVersion() {
        return this.version;
    }

    @NotNull
    public Date getDate() {
        return this.date;
    }

    @Nullable
    public URL getUrl() {
        return this.url;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getDescription() {
        return this.description;
    }

    @Nullable
    public RemoteResource getLicense() {
        return this.license;
    }
}
