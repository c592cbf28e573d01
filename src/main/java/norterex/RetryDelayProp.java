/*
 * Declares connection.retryDelay, the pause in milliseconds between retries, default 1000, which
 * is read again for each retry.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class RetryDelayProp extends @QPropDescI(
		key = "connection.retryDelay",
		def = 1000,
		needsRestart = false,
		desc = "Determines the delay in milliseconds between different retries in obtaining an URL connection.") IntProperty {
}
