/*
 * Declares the boolean setting systemtray.enabled, off by default. SystemTrayFactory reads it
 * once, into ENABLED, when that class initializes.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class SystemTrayEnabledProperty extends com.miratra.q.core.prop.@QPropDescB(key = "systemtray.enabled", def = false, desc = "Set to `true` to show the system tray icon. The system tray might " + "not be available on certain platforms.\n\nOn Linux, the system " + "tray icon might cause problems with Unity desktops.") BooleanProperty {
}
