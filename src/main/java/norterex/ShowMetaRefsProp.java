/*
 * Declares the boolean property log.showMetaRefs, default false, for showing meta refs in the Log;
 * LogOptions reads it once at class load.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

  final class ShowMetaRefsProp extends @QPropDescB( key = "log.showMetaRefs", def = false,
             desc = "Usually you don't want to see meta refs \\(.git\\/refs\\/meta\\) in the Log as they " +
                 "are only internally used by Git tools, like NorteRex. Set to `true` to display them anyway." ) BooleanProperty {}
