package norterex;

import java.net.URL;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * A single update item an update check delivers: a version released on a date, with its optional
 * link and the optional resource it can be downloaded from.
 */
public interface UpdateDetails {
    String getVersion();

    Date getDate();

    String getName();

    String getDescription();

    @Nullable
    URL getUrl();

    @Nullable
    RemoteResource getLicense();
}
