package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Declares a boolean setting, on by default and applied without restart, that controls scanning
 * into untracked directories.
 */
final class ScanUntrackedProperty extends @QPropDescB(
   key = "status.scanUntrackedDirectories",
   def = true,
   needsRestart = false,
   desc = "Set to 'false' to not scan into untracked directories."
) BooleanProperty {
}
