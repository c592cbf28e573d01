/*
 * Wraps GitLab REST calls on one configured API base URL. Each request builds a fresh
 * GitLabRequester with a new connection context, so no requester is reused between calls. The
 * simple verbs append a relative path to the base URL. forEachPage follows the Link header across
 * pages, feeds each JSON object to a handler, and stops when no next link remains.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class GitLabClient
{
	/**
	 * Loads a client-certificate key manager only when the config names a certificate file;
	 * otherwise the context gets a null key manager.
	 */
	@NotNull
	public static RequestCredentials createConnectionContext(
		@NotNull final GitLabConfig config,
		@Nullable final String savedToken,
		final FingerprintStore fingerprintStore,
		final DialogParent dialogParent)
	{
		final File certificateFile = config.getCertificateFile();
		X509KeyManager keyManager = null;
		if (certificateFile != null)
		{
			keyManager = KeyManagers.createKeyManager(certificateFile, config.getUsername());
		}
		return new ConnectionContext(savedToken, config, fingerprintStore, dialogParent, keyManager);
	}

	/**
	 * @return true if the token is a lowercase hex string of at least 32 characters
	 */
	public static boolean isHexToken(final String token)
	{
		return token.length() >= 32 && TextUtils.consistsOfChars(token, "0123456789abcdef");
	}

	/**
	 * Shared page-size setting, read on every forEachPage call; a value of zero leaves the paging
	 * parameters off the request.
	 */
	private static final com.miratra.q.core.prop.IntProperty PER_PAGE_LIMIT = new GitLabPerPageLimitProperty();

	private final GitLabConfig settings;
	private final String token;
	private final HttpProxySettings authProvider;
	private final ProxyCredentials connector;
	private final FingerprintStore keyProvider;
	private final DialogParent resolver;
	private final String baseUrl;

	public GitLabClient(
		@NotNull final GitLabConfig configuration,
		@NotNull final String savedToken,
		@NotNull final HttpProxySettings authProvider,
		@NotNull final ProxyCredentials connector,
		@NotNull final FingerprintStore keyProvider,
		@NotNull final DialogParent resolver)
	{
		this.settings = configuration;
		this.token = savedToken;
		this.authProvider = authProvider;
		this.connector = connector;
		this.keyProvider = keyProvider;
		this.resolver = resolver;

		String baseUrl = configuration.getApiUrl().toString();
		if (!baseUrl.endsWith("/"))
		{
			baseUrl += "/";
		}
		this.baseUrl = baseUrl;
	}

	public Object get(@NotNull final String path, @Nullable final Class<?> aClass)
	{
		return createRequester().get(baseUrl + path, aClass);
	}

	public Object post(@NotNull final String endPoint, @NotNull final Class<?> aClass, @NotNull final JSONObject payload)
	{
		return createRequester().post(baseUrl + endPoint, aClass, payload);
	}

	public Object put(@NotNull final String endPoint, @NotNull final Class<?> aClass, @NotNull final JSONObject payload)
	{
		return createRequester().put(baseUrl + endPoint, aClass, payload);
	}

	public void delete(@NotNull final String endPoint)
	{
		createRequester().delete(baseUrl + endPoint);
	}

	public void forEachPage(
		@NotNull String endPoint, @NotNull final JsonHandler handler)
		throws IOException
	{
		final int perPage = PER_PAGE_LIMIT.getValue();
		// Appends the paging parameters with the right separator: with a limit of 100,
		// projects?owned=true becomes projects?owned=true&per_page=100&page=1, and projects
		// becomes projects?per_page=100&page=1.
		if (perPage != 0)
		{
			endPoint += endPoint.contains("?") ? "&" : "?";
			endPoint += "per_page=" + perPage;
			endPoint += "&page=1";
		}

		final BaseHttpRequest facade = createRequester();
		String requestUrl = baseUrl + endPoint;

		for (int page = 1; ; ++page)
		{
			// Bounds the listing: once the page counter passes the value returned by
			// handler.getPriority(), a PageLimitException aborts it, even if the server still
			// offers a next link.
			if (page > handler.getPriority())
			{
				throw new PageLimitException();
			}
			final JsonResult<JSONArray> response =
				facade.execute(requestUrl, "GET", false, JSONArray.class, null);
			for (final JSONObject object : (List<JSONObject>) BaseHttpRequest.convertAll(
				response.value, JSONObject.class))
			{
				handler.handle(object);
			}
			// Called after every page rather than once at the end.
			handler.onFinish();

			final String linkInfo = (String) response.headers.get("Link");
			if (linkInfo == null)
			{
				break;
			}

			// A missing header and a missing next relation both mean the last page was reached.
			final String nextUrl = findNextLink(linkInfo);
			if (nextUrl == null)
			{
				break;
			}
			// Only an https-to-http switch is rewritten; any other next URL is used exactly as
			// returned.
			if (
				requestUrl.startsWith("https://")
					&& nextUrl.startsWith("http://"))
			{
				// keep using HTTPS when the server returns HTTP links
				requestUrl =
					"https://" + nextUrl.substring("http://".length());
			}
			else
			{
				requestUrl = nextUrl;
			}
		}
	}

	@NotNull
	public Protocol getProtocol()
	{
		return settings.getAuthenticator();
	}

	/**
	 * Built fresh by every request method, so requesters are never shared across calls.
	 */
	@NotNull
	private BaseHttpRequest createRequester()
	{
		final RequestCredentials context = createConnectionContext(
			settings, settings.getFingerprint(), keyProvider, resolver);
		return new GitLabRequester(token, context, authProvider, connector);
	}

	@Nullable
	private static String findNextLink(@NotNull final String linkHeader)
	{
		final String[] parts = linkHeader.split(",");

		for (final String part : parts)
		{
			final String[] semicolon = part.split(";");
			if (semicolon.length < 2)
			{
				continue;
			}

			String url = semicolon[0].trim();
			if (!url.startsWith("<") || !url.endsWith(">"))
			{
				continue;
			}
			url = url.substring(1, url.length() - 1);

			for (int i = 1; i < semicolon.length; i++)
			{
				final String[] equals = semicolon[i].trim().split("=");
				if (equals.length < 2 || !"rel".equals(equals[0]))
				{
					continue;
				}

				String rel = equals[1];
				if (rel.startsWith("\"") && rel.endsWith("\""))
				{
					rel = rel.substring(1, rel.length() - 1);
				}

				if ("next".equals(rel))
				{
					return url;
				}
			}
		}
		return null;
	}
}
