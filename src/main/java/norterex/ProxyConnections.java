/*
 * Builds URLConnections that follow the proxy settings and opens input streams on them.
 * createConnection alone chooses between bypassing the proxy, asking the default ProxySelector,
 * using a manual HTTP proxy or going direct, and then adds optional certificate pinning and the
 * timeouts. The openConnection overloads wrap it. openStream retries after an error dialog, and
 * openStreamRetrying retries silently while the host name does not resolve. openStream and
 * handleConnectionError first call UiThread.checkNoSwtThread.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * Helper class for creating connections that obtains and sets up {@link URLConnection}s with proxies.
 */
public final class ProxyConnections {
	
	private static final Logger2 LOG = LoggerFactory.getLogger("q.proxy");
	
	/**
	 * Read once when the class loads, so later changes to proxy.timeout.connect or
	 * proxy.timeout.read do not reach these defaults (10000 ms and 60000 ms unless configured).
	 */
	public static final ConnectionTimeouts DEFAULT_CONNECTION_TIMEOUTS = new ConnectionTimeouts(
			new ConnectTimeoutProp().getValue(), new ReadTimeoutProp().getValue());
	
	/**
	 * Kept as property objects rather than values because getValue is called again on every retry.
	 */
	private static final com.miratra.q.core.prop.IntProperty MAX_RETRIES = new MaxRetriesProp();
	
	private static final com.miratra.q.core.prop.IntProperty RETRY_DELAY = new RetryDelayProp();
	
	/**
	 * Turns on full JDK logging: the root java.util.logging logger is set to ALL and forwards
	 * records to the jre.HttpURLConnection logger, and the JDK's internal HttpURLConnection logger
	 * is set to ALL with a console handler. Each call adds more handlers instead of replacing the
	 * earlier ones.
	 */
	public static void configureLogging() {
		Logger2 httpLog = LoggerFactory.getLogger("jre.HttpURLConnection");
		
		java.util.logging.Logger jreLogger = java.util.logging.Logger.getLogger("");
		jreLogger.setLevel(java.util.logging.Level.ALL);
		java.util.logging.ConsoleHandler consoleHandler = new java.util.logging.ConsoleHandler();
		consoleHandler.setLevel(java.util.logging.Level.ALL);
		jreLogger.addHandler(new LogForwardingHandler(httpLog));
		
		sun.util.logging.PlatformLogger httpLogger =
				sun.util.logging.PlatformLogger.getLogger("sun.net.www.protocol.http.HttpURLConnection");
		httpLogger.setLevel(sun.util.logging.PlatformLogger.Level.ALL);
		Logger.getLogger("sun.net.www.protocol.http.HttpURLConnection").addHandler(consoleHandler);
	}
	
	/**
	 * Loops until a stream opens; after a connection failure the error dialog either starts
	 * another pass or ends the loop.
	 */
	@NotNull
	public static InputStream openStream(@NotNull String title,
	                                     @NotNull URL url,
	                                     ConnectionTimeouts timeouts,
	                                     @NotNull HttpProxySettings proxySettings,
	                                     @NotNull ProxyCredentials credentials,
	                                     @NotNull DialogParent context,
	                                     boolean applyPinnedCertificates)
			throws IOException, TaskCancelledException {
		UiThread.checkNoSwtThread();
		
		while (true) {
			
			URLConnection connection = null;
			
			// Built anew on every pass, so each attempt starts from an unused connection and reads
			// proxySettings again.
			connection = createConnection(url, timeouts, proxySettings, credentials, applyPinnedCertificates);
			
			try {
				final InputStream inputStream;
				inputStream = FileUtils2.openInputStream(connection);
				if (inputStream != null) {
					return inputStream;
				}
				throw new IllegalStateException("@NotNull method must not return null");
			} catch (IOException e) {
				String message = "Could not connect to " + url.getProtocol() + "://" + url.getHost() + ".";
				LOG.warn(message, e);
				// Returns false for errors that are not connection failures, and those are
				// rethrown unchanged; a cancelled dialog raises TaskCancelledException instead.
				if (!handleConnectionError(e, message, title, proxySettings, credentials, context)) {
					throw e;
				}
			}
		}
	}
	
	/**
	 * Retries only UnknownHostException, with RETRY_DELAY between attempts; with the defaults 30
	 * and 1000 ms that is at most 31 attempts over about 30 seconds. Any other IOException, and
	 * the last UnknownHostException, go straight to the caller, and no dialog is shown.
	 */
	public static InputStream openStreamRetrying(@NotNull URL url,
	                                             @NotNull HttpProxySettings proxySettings,
	                                             @NotNull ProxyCredentials proxyCredentials,
	                                             boolean applyPinnedCertificates)
			throws IOException {
		int retries = 0;
		while (true) {
			try {
				URLConnection connection =
						createConnection(url, DEFAULT_CONNECTION_TIMEOUTS, proxySettings, proxyCredentials, applyPinnedCertificates);
				InputStream inputStream = FileUtils2.openInputStream(connection);
				return inputStream;
			} catch (UnknownHostException e) {
				// the network may need a moment to become ready, e.g. after sleep mode
				if (retries++ < MAX_RETRIES.getValue()) {
					// retries was already incremented in the test above, so the first warning
					// reads retry 1.
					LOG.warn(e.getMessage() + " retry " + retries);
					ThreadUtils.sleepMillis(RETRY_DELAY.getValue());
				} else {
					throw e;
				}
			}
		}
	}
	
	/**
	 * Same as the four-argument overload with DEFAULT_CONNECTION_TIMEOUTS; the connection comes
	 * back unconnected.
	 */
	@NotNull
	public static URLConnection openConnection(@NotNull URL url,
	                                           @NotNull HttpProxySettings proxySettings,
	                                           @NotNull ProxyCredentials credentials)
			throws ProxyException {
		URLConnection connection = openConnection(url, DEFAULT_CONNECTION_TIMEOUTS, proxySettings, credentials);
		final URLConnection uRLConnection;
		uRLConnection = connection;
		if (uRLConnection != null) {
			return uRLConnection;
		}
		throw new IllegalStateException("@NotNull method must not return null");
	}
	
	@NotNull
	public static URLConnection openConnection(@NotNull URL url,
	                                           @NotNull ConnectionTimeouts timeouts,
	                                           @NotNull HttpProxySettings proxySettings,
	                                           @NotNull ProxyCredentials credentials)
			throws ProxyException {
		// Certificate pinning is never applied on this path.
		URLConnection connection = createConnection(url, timeouts, proxySettings, credentials, false);
		if (connection != null) {
			return connection;
		}
		throw new IllegalStateException("@NotNull method must not return null");
	}
	
	@NotNull
	@SneakyThrows
	public static URLConnection createConnection(@NotNull URL url,
	                                             @NotNull ConnectionTimeouts timeouts,
	                                             @NotNull HttpProxySettings proxySettings,
	                                             @NotNull ProxyCredentials credentials,
	                                             boolean applyPinnedCertificates)
			throws ProxyException {
		URLConnection connection;
		String proxyHost = proxySettings.getActiveProxyHost();
		int proxyPort = proxySettings.getProxyPort();
		String proxyUser = proxySettings.getActiveProxyUser();
		// The bypass applies to file URLs, or when a proxy would be used (auto-detect or an active
		// manual host) and the host matches http.nonProxyHosts; with no proxy at all the list is
		// not consulted and the direct branch runs.
		if ((proxySettings.isAutoDetect() || proxyHost != null) && isNonProxyHost(url.getHost()) ||
				"file".equals(url.getProtocol())) {
			LOG.debug(url.toString() + " ignored for proxy handling");
			// No host resolution check is made on the bypass path.
			connection = url.openConnection();
		} else {
			if (proxySettings.isAutoDetect()) {
				
				LOG.debug("auto-detecting proxy for " + url.toString());
				
				final List<Proxy> proxies;
				try {
					// toURI fails on URLs that are not valid URIs, for example ones with unescaped
					// spaces, so both kinds of failure become one IOException.
					proxies = ProxySelector.getDefault().select(url.toURI());
				} catch (IllegalArgumentException | URISyntaxException e) {
					throw new IOException("Could not convert URL " + url + " to URI", e);
				}
				
				connection = null;
				// Takes the first proxy whose openConnection does not throw; creating a
				// URLConnection does not contact the proxy, so later entries are used only when
				// that call itself fails. A DIRECT entry has no address.
				for (Proxy proxy : proxies) {
					SocketAddress proxyAddress = proxy.address();
					if (proxyAddress == null) {
						LOG.debug(" no proxy");
					} else {
						LOG.info("using auto-detected proxy at " + proxyAddress + " for " + url.toString());
					}
					try {
						connection = url.openConnection(proxy);
						break;
					} catch (IOException e) {
						LOG.warn(" problem connecting to proxy " + proxy.toString(), e);
					}
				}
				if (connection == null) {
					throw new IOException("Could not auto-detect a proxy to " + url.toString() + ".");
				}
			} else if (proxyHost != null) {
				
				LOG.debug("using proxy " + proxyHost + " (user: " + proxyUser + ") for accessing " + url.toString());
				
				// The password is requested only when an active user is set; getPassword may throw
				// ProxyException.
				if (proxyUser != null) {
					String password = credentials.getPassword();
					// Authenticator.setDefault is JVM-wide; the authenticator answers only
					// proxy requests, so servers never receive these credentials.
					Authenticator.setDefault(new ProxyAuthenticator(proxyUser, password));
				}
				// Resolving the proxy host first gives an UnknownHostException that names the
				// proxy host.
				checkHostResolvable(proxyHost, "proxy host");
				// The port is taken from the settings unchanged; a value outside 0 to 65535 makes
				// InetSocketAddress throw IllegalArgumentException.
				SocketAddress proxyAddress = new InetSocketAddress(proxyHost, proxyPort);
				connection = url.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
			} else {
				
				LOG.debug("using no proxy accessing " + url.toString());
				
				// Here the target host itself must resolve, and this UnknownHostException is what
				// openStreamRetrying retries on.
				checkHostResolvable(url.getHost(), "host");
				connection = url.openConnection();
			}
		}
		
		// Pinning is installed only on HTTPS connections; for other protocols the flag has no
		// effect.
		if (applyPinnedCertificates) {
			if (connection instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				CertificatePinningTrustManager.installOn(httpsConnection);
			}
		}
		// Timeouts are set last, while the connection is still unconnected.
		timeouts.applyTimeouts(connection);
		final URLConnection uRLConnection;
		uRLConnection = connection;
		if (uRLConnection != null) {
			return uRLConnection;
		}
		throw new IllegalStateException("@NotNull method must not return null");
	}
	
	/**
	 * Returns false without a dialog when e is not a network-level failure, so the caller can
	 * rethrow it; otherwise it shows the proxy error report and returns true to request a retry.
	 */
	public static boolean handleConnectionError(@NotNull IOException e,
	                                            @NotNull String message,
	                                            @NotNull String title,
	                                            @NotNull HttpProxySettings proxySettings,
	                                            @NotNull ProxyCredentials credentials,
	                                            @NotNull DialogParent context)
			throws TaskCancelledException {
		UiThread.checkNoSwtThread();
		if (!isConnectionError(e)) {
			return false;
		}
		
		StringBuilder details = new StringBuilder();
		// The proxy line appears only for an active manual proxy, for example "Tried to connect
		// using the proxy server h, port 3128." followed by "Details: " and the exception message;
		// with auto-detect only the details line appears.
		String proxyHost = proxySettings.getActiveProxyHost();
		if (proxyHost != null) {
			details.append("Tried to connect using the proxy server ");
			details.append(proxyHost);
			details.append(", port ");
			details.append(proxySettings.getProxyPort());
			details.append(".\n");
		}
		details.append("Details: ");
		details.append(e.getMessage());
		
		// A cancelled dialog throws TaskCancelledException; confirming it tells the caller to retry.
		if (!new ProxyErrorReport(message, details, title, proxySettings, credentials, context).wasConfirmed()) {
			throw new TaskCancelledException();
		}
		return true;
	}
	
	/**
	 * Resolves the host ahead of time and rethrows a failure as a new UnknownHostException whose
	 * message names the role and the host, with the original kept as cause. When
	 * proxy.skipResolveIp reads true the lookup is skipped.
	 */
	private static void checkHostResolvable(String hostname, String what) throws IOException {
		if (SystemProps.getBooleanProperty("proxy.skipResolveIp", false)) {
			return;
		}
		
		try {
			InetAddress ip = InetAddress.getByName(hostname);
			LOG.debug("Host '" + hostname + "' resolved to IP address " + ip.getHostAddress());
		} catch (UnknownHostException e) {
			UnknownHostException unresolved =
					new UnknownHostException("Could not resolve the IP address of the " + what + " '" + hostname + "'.");
			unresolved.initCause(e);
			throw unresolved;
		}
	}
	
	/**
	 * Splits http.nonProxyHosts at "|", trims each entry and returns true on the first entry
	 * GlobMatcher accepts; an unset property or a null host gives false.
	 */
	private static boolean isNonProxyHost(String hostname) {
		String nonProxyHostsSpec = SystemProps.getSystemProperty("http.nonProxyHosts");
		if (nonProxyHostsSpec == null) {
			return false;
		}
		if (hostname == null) {
			return false;
		}
		
		StringTokenizer st = new StringTokenizer(nonProxyHostsSpec, "|");
		while (st.hasMoreTokens()) {
			String is = st.nextToken().trim();
			
			GlobMatcher matcher = new GlobMatcher(is);
			if (matcher.doesMatch(hostname)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * ConnectException and SocketTimeoutException count, as do any SocketException and
	 * UnknownHostException; every other IOException is left to the caller.
	 */
	private static boolean isConnectionError(Exception e) {
		return e instanceof java.net.ConnectException ||
				e instanceof java.net.SocketTimeoutException ||
				e instanceof java.net.SocketException ||
				e instanceof UnknownHostException;
	}
	
}
