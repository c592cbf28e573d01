package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told by the file monitor when something changed in or below a watched directory.
 */
public interface WatchListener {

	void onChange(@NotNull ChangeEvent event);
}
