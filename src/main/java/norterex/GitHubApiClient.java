/*
 * Sends REST calls to the configured API base URL. Each request gets a freshly built client from
 * the configuration and the shared OTP, proxy and SSL collaborators. get, post, put and delete
 * each make a single request. paginate walks a list endpoint page by page: it hands every JSON
 * object to a handler and follows the Link header's next URL until there is none or the handler's
 * page cap is reached. The authenticator also uses createRequest to bundle credentials with an
 * optional client key manager.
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

public final class GitHubApiClient {
	/**
	 * The page size is appended to list requests as per_page; a value of zero appends nothing and
	 * leaves the page size to the server.
	 */
	private static final com.miratra.q.core.prop.IntProperty perPageSetting = new PerPageLimitProperty();
	
	@NotNull
	public static RequestCredentials createRequest(@NotNull GitHubConfig config, String userName, String password, @Nullable String token, FingerprintStore connectionOptions, DialogParent proxySettings) {
		// A key manager is built only when the configuration names a trust store; otherwise null
		// is passed on in the settings.
		File trustStore = config.getTrustStore();
		X509KeyManager keyManager = null;
		if (trustStore != null) {
			keyManager = KeyManagers.createKeyManager(trustStore, config.getUserName());
		}
		
		SslSettings result = new SslSettings(userName, password, token, config, connectionOptions, proxySettings, keyManager);
		return result;
	}
	private final GitHubConfig config;
	private final String apiName;
	private final OtpProvider tokenLookup;
	private final HttpProxySettings httpFactory;
	private final ProxyCredentials sslFactory;
	private final String baseUrl;
	private final FingerprintStore proxySettings;
	private final DialogParent dialogParent;
	
	
	public GitHubApiClient(@NotNull GitHubConfig config, @NotNull String apiName, @NotNull OtpProvider tokenLookup, @NotNull HttpProxySettings httpFactory, @NotNull ProxyCredentials sslFactory, @NotNull FingerprintStore proxySettings, @NotNull DialogParent settings) {
		this.config = config;
		this.apiName = apiName;
		this.tokenLookup = tokenLookup;
		this.httpFactory = httpFactory;
		this.sslFactory = sslFactory;
		this.proxySettings = proxySettings;
		this.dialogParent = settings;
		
		// The base URL is made to end in a slash so that relative paths such as "repos/x/y/pulls"
		// can be appended directly.
		String baseUrl = this.config.getApiUrl().toString();
		if (!baseUrl.endsWith("/")) {
			baseUrl += "/";
		}

		this.baseUrl = baseUrl;
	}
	
	public Object get(@NotNull String path, @Nullable Class type) {
		BaseHttpRequest client = createClient();
		return client.get(baseUrl + path, type);
	}
	
	public Object post(@NotNull String path, @NotNull Class type, @NotNull JSONObject body) {
		BaseHttpRequest client = createClient();
		Object result = client.post(baseUrl + path, type, body);
		return result;
	}
	
	public Object put(@NotNull String path, @NotNull Class type, @NotNull JSONObject body) {
		BaseHttpRequest client = createClient();
		Object result = client.put(baseUrl + path, type, body);
		return result;
	}
	
	public void delete(@NotNull String path) {
		BaseHttpRequest client = createClient();
		client.delete(baseUrl + path);
	}
	
	public void paginate(@NotNull String path, @NotNull JsonHandler handler) throws IOException {
		// Example: with 100, "pulls?state=open" becomes "pulls?state=open&per_page=100" and
		// "pulls" becomes "pulls?per_page=100".
		int perPage = perPageSetting.getValue();
		if (perPage != 0) {
			String separator = path.contains("?") ? "&" : "?";
			path = path + separator + "per_page=" + perPage;
		}

		// One client serves every page of this walk, while get, post, put and delete build a new
		// client per call.
		BaseHttpRequest client = createClient();
		
		String nextUrl = baseUrl + path;
		for (int pageIndex = 0;; pageIndex++) {
			// The handler's priority caps the number of pages: with 3, the fourth iteration throws
			// PageLimitException before sending any request; with 0 it throws before the first
			// page.
			if (pageIndex >= handler.getPriority()) {
				throw new PageLimitException();
			}

			JsonResult result = client.execute(nextUrl, "GET", false, JSONArray.class, null);
			
			//noinspection unchecked
			JSONArray array = (JSONArray)result.value;
			List<JSONObject> objects = BaseHttpRequest.convertAll(array, JSONObject.class);
			for (JSONObject object : objects) {
				handler.handle(object);
			}
			
			// onFinish runs after each page's objects, not just once at the end of the walk.
			handler.onFinish();
			
			// A missing Link header, or one without a rel next entry, ends the walk after the
			// current page.
			String linkHeader = (String)result.headers.get("Link");
			if (linkHeader == null) {
				break;
			}
			
			String nextLink = nextPageLink(linkHeader);
			if (nextLink == null) {
				break;
			}
			
			// keep using https when the server announces the next page with http
			if (nextUrl.startsWith("https://") && nextLink.startsWith("http://")) {
				nextLink = "https://" + nextLink.substring("http://".length());
			}
			
			nextUrl = nextLink;
		}
	}
	
	@NotNull
	public Protocol getProject() {
		Protocol result = config.getSettings();
		return result;
	}
	
	@NotNull
	private BaseHttpRequest createClient() {
		// Credentials are rebuilt on every request, so the configuration's password is read anew
		// each time.
		RequestCredentials preferences = createRequest(config, apiName, "", config.getPassword(), proxySettings, dialogParent);
		return new GitHubRestClient(preferences, tokenLookup, httpFactory, sslFactory);
	}
	
	@Nullable
	private static String nextPageLink(@NotNull String linkHeader) {
		String[] links = linkHeader.split(",");
		for (String link : links) {
			String[] parts = link.split(";");
			if (parts.length >= 2) {
				String urlPart = parts[0].trim();
				if (!urlPart.startsWith("<") || !urlPart.endsWith(">")) {
					continue;
				}
				
				String url = urlPart.substring(1, urlPart.length() - 1);
				
				for (int i = 1; i < parts.length; i++) {
					String relPart = parts[i].trim();
					String[] relParts = relPart.split("=");
					if (relParts.length >= 2 && "rel".equals(relParts[0])) {
						String relValue = relParts[1];
						if (relValue.startsWith("\"") && relValue.endsWith("\"")) {
							relValue = relValue.substring(1, relValue.length() - 1);
						}
						
						if ("next".equals(relValue)) {
							return url;
						}
					}
				}
			}
		}
		
		return null;
	}
}
