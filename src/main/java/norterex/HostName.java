package norterex;

import java.net.InetAddress;

public class HostName {
	private static String hostName;

	/**
	 * The lookup is not synchronized; concurrent first calls may each resolve the name, with the
	 * same result.
	 */
	public static String getLocalHostName() {
		// the host name is looked up once and then cached
		if (hostName == null) {
			try {
				hostName = InetAddress.getLocalHost().getHostName();
			} catch (Exception e) {
				LoggerFactory.getLogger("q.net").warn(e.getMessage(), e);
				// Falls back to "localhost" and caches it, so a failed lookup is not retried.
				hostName = "localhost";
			}
		}
		return hostName;
	}
}
