/*
 * Declares executable.traceLogging, false by default, which turns on Git trace logging without a
 * restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "executable.traceLogging", def = false, needsRestart = false, desc = "Set to `true` to enable Git trace logging (GIT_TRACE=1)")
final class TraceLoggingProperty extends BooleanProperty {
}
