/*
 * Declares the string property for the browser launch command; it can be changed without a restart
 * and is read by DefaultBrowserLauncher.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class BrowserCommandSetting extends @QPropDescS(desc = "The command used to open an URL in the web browser. The default depends on the used platform and installed applications.", key = "browser.command", needsRestart = false) StringProperty {
}
