/*
 * Declares connection.maxRetries, default 30, the number of extra attempts after an unresolved
 * host; ProxyConnections reads it on every retry.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class MaxRetriesProp extends @QPropDescI(
		key = "connection.maxRetries",
		def = 30,
		needsRestart = false,
		desc = "Determines how often a URL connection is tried to open if the host was not found. " +
				"Especially after the sleep mode it looks like it takes a few moments to get the network ready.") IntProperty {
}
