/*
 * Declares the integer property proxy.timeout.connect, the proxy connect timeout in milliseconds,
 * with a default of 10000 (ten seconds).
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class ConnectTimeoutProp extends @QPropDescI(
		key = "proxy.timeout.connect",
		def = 10000,
		desc = "This specifies the timeout in milliseconds for connecting to a proxy. " +
				"Proxies are used e.g. by the automatic update mechanism.") IntProperty {
}
