/*
 * Declares proxy.timeout.read, the proxy read timeout in milliseconds, with a default of 60000
 * (one minute).
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class ReadTimeoutProp extends @QPropDescI(
		key = "proxy.timeout.read",
		def = 60000,
		desc = "This specifies the timeout in milliseconds for reading from a proxy. " +
				"Proxies are used e.g. by the automatic update mechanism.") IntProperty {
}
