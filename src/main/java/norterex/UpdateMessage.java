package norterex;

import java.net.URL;

import org.jetbrains.annotations.Nullable;

/**
 * A message an update check delivers besides the newer version, shown with its optional link.
 */
public interface UpdateMessage {
    String getVersion();

    String getName();

    String getDescription();

    @Nullable
    URL getUrl();
}
