/*
 * Boolean setting, default true, that makes UiThread exit rather than warn on an outdated SWT
 * version.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
   key = "swt.abortForOutdatedVersion",
   def = true,
   desc = "Abort if an outdated SWT version has been detected."
)
final class AbortOnOutdatedProp extends BooleanProperty {
}
