package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration of hosting providers, one entry per remote, with host comparison helpers.
 */
public class BitbucketConfigBase {

	private final List entries;

	public static boolean isIgnoreSubDomains() {
		// Reads the "ignore sub domains" setting each time, so changes apply without restart.
		return ignoreSubDomainsProp.getValue();
	}

	@NotNull
	public static List listProviders(@NotNull BitbucketConfigBase config) {
		List list = new ArrayList();
		for (BitbucketConfigEntry entry : (List<BitbucketConfigEntry>) config.getEntries()) {
			list.add(entry.getProvider());
		}
		return list;
	}

	/**
	 * Returns the provider information for the given remote.
	 *
	 * @param config Hosting provider configuration.
	 * @param remote Remote to look up.
	 *
	 * @return Provider information for given remote, or null if none matches.
	 */
	@Nullable
	public static RepositoryIdentity findProvider(@NotNull BitbucketConfigBase config, @NotNull Describable2 remote) {
		for (BitbucketConfigEntry entry : (List<BitbucketConfigEntry>) config.getEntries()) {
			// Entries are matched by remote name; the first entry with that name wins.
			if (NamedItem.sameName(entry.getRemote(), remote)) {
				return entry.getProvider();
			}
		}

		return null;
	}

	/**
	 * Tests whether both URLs are from the same host.
	 *
	 * @param url1 First URL.
	 * @param url2 Second URL.
	 * @param ignoreSubDomains Whether only the last two domain labels are compared.
	 *
	 * @return Whether both URLs are from the same host.
	 */
	public static boolean isSameHost(@NotNull RemoteLocation url1, @NotNull RemoteLocation url2, boolean ignoreSubDomains) {
		// With the same scheme the ports must agree too, except for a bare trailing colon.
		if (Objects.equals(url1.getScheme(), url2.getScheme())) {
			return Objects.equals(normalizeHost(url1.getHost(false), false, ignoreSubDomains), normalizeHost(url2.getHost(false), false, ignoreSubDomains));
		} else {
			// With different schemes the ports are not comparable, so they are stripped.
			String l1 = normalizeHost(url1.getHost(false), true, ignoreSubDomains);
			String l2 = normalizeHost(url2.getHost(false), true, ignoreSubDomains);

			return Objects.equals(l1, l2);
		}
	}

	public static Protocol defaultSchemeFor(boolean ssh) {
		return ssh ? Protocol.SSH : Protocol.HTTPS;
	}

	@NotNull
	public static Protocol detectScheme(RemoteLocation url) {
		// Any scheme other than http, https or git, including null, is treated as SSH.
		String scheme = url.getScheme();
		if ("http".equals(scheme) || "https".equals(scheme)) {
			return Protocol.HTTPS;
		} else if ("git".equals(scheme)) {
			return Protocol.GIT;
		} else {
			return Protocol.SSH;
		}
	}

	protected BitbucketConfigBase(@NotNull List entries) {
		this.entries = entries;
	}

	private static final com.miratra.q.core.prop.BooleanProperty ignoreSubDomainsProp = new IgnoreSubDomainsProperty();

	public List getEntries() {
		// Callers get a read-only view; changes to the backing list are still visible.
		return Collections.unmodifiableList(entries);
	}

	/**
	 * Returns the lower-cased host. A trailing colon, or with ignorePortNumber any port, is stripped;
	 * with ignoreSubDomains only the last two domain labels remain.
	 *
	 * @param host Host, may be null.
	 * @param ignorePortNumber Whether a port number should be stripped (e.g. stash.com:7990 -> stash.com).
	 * @param ignoreSubDomains Whether sub domains should be stripped.
	 *
	 * @return Normalized host, or null if host is null.
	 */
	@Nullable
	private static String normalizeHost(@Nullable String host, boolean ignorePortNumber, boolean ignoreSubDomains) {
		if (host == null) {
			return null;
		}

		String l = host.toLowerCase();

		int port = l.indexOf(":");
		// Without ignorePortNumber only an empty port is dropped, e.g. "host:" becomes "host" but
		// "host:7990" stays.
		boolean ok = ignorePortNumber || port == l.length() - 1;
		if (ok && port >= 0) {
			l = l.substring(0, port);
		}

		if (ignoreSubDomains) {
			int point = l.lastIndexOf('.');
			// With one dot or none, last is negative and the host is kept, e.g. "site.com" stays;
			// "gitlab.site.com" becomes "site.com".
			int last = l.lastIndexOf('.', point - 1);
			if (last >= 0) {
				l = l.substring(last + 1, l.length());
			}
		}

		return l;
	}

}
