/*
 * Boolean property for key ui.splashscreen, off by default, that decides whether the splash
 * appears.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class SplashScreenSetting extends com.miratra.q.core.prop.@QPropDescB(key = "ui.splashscreen", def = false, desc = "Determines whether to show the application splash screen on startup.") BooleanProperty {
}
