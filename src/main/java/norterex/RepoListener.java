package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives notice when a TaskRunner3 opens or closes.
 */
public interface RepoListener {

    void onOpened(@NotNull TaskRunner3 source);

    void onClosed(@NotNull TaskRunner3 source);

}
