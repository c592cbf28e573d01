/*
 * Defines the boolean setting fileMonitor.watchNonFixedDrives, true by default and also read under
 * two alternate keys; WinFileMonitor reads it once into a static field.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class WatchNonFixedDrivesOption extends @QPropDescB(
        key = "fileMonitor.watchNonFixedDrives",
        def = true,
        alternates = "filemonitor.watchNonFixedDrives, filemonitor.watch-non-fixed-drives",
        desc = "*(Windows Only)* Set this option to `false` to disable file monitoring for folders that are located on removable drives."
) BooleanProperty {
}
