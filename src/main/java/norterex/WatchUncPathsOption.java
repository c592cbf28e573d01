/*
 * Defines the boolean setting fileMonitor.watchUncPaths, false by default, with two alternate
 * keys. WinFileMonitor reads it once and watches paths starting with two backslashes only when it
 * is true.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class WatchUncPathsOption extends @QPropDescB(
        key = "fileMonitor.watchUncPaths",
        def = false,
        alternates = "filemonitor.watchUncPaths, filemonitor.watch-unc-paths",
        desc = "*(Windows Only)* Set this option to `true` to enable file monitoring for UNC paths. Depending on the network drive type, this may slow down file monitoring and\\/or may not work reliably."
) BooleanProperty {
}
