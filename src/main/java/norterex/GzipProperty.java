/*
 * Boolean setting, off by default, read once at the start of each request's retry loop to ask for
 * gzip responses.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class GzipProperty extends @QPropDescB(key = "json.enableGzip", def = false, needsRestart = false, desc = "Set to `true` to enable GZIP compression for JSON queries.") BooleanProperty {
}
