/*
 * Wraps a GitLab server's REST API behind get, post, put and delete calls whose URL suffixes are
 * appended to one base API URL. It also offers a loop that walks a paginated listing. Every call
 * builds a fresh GitLabErrorCheckingRequest with newly created credentials, so no connection state
 * carries over between calls. Only the configuration, login and helpers held in final fields are
 * reused.
 */
package norterex;

import java.io.File;
import java.util.Iterator;

import javax.net.ssl.X509KeyManager;

import com.miratra.q.core.prop.IntProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class GitLabRestClient {
	private static final IntProperty PER_PAGE_LIMIT = new StashPerPageLimitProperty();
	private final BitbucketConfig2 config;
	private final String username;
	private final String password;
	private final HttpProxySettings authStore;
	private final ProxyCredentials cacheProvider;
	private final String baseUrl;
	private final FingerprintStore certificateProvider;
	private final DialogParent parent;

	/**
	 * Loads a client key manager from the configured certificate file, using the config's own
	 * username rather than the login passed in. Without a certificate file the key manager stays
	 * null.
	 */
	@NotNull
	public static RequestCredentials createRestClient(BitbucketConfig2 config,
	                                        String username,
	                                        String password,
	                                        FingerprintStore certificateProvider,
	                                        DialogParent parent) {
		X509KeyManager keyManager = null;
		File certificate = config.getCertificateFile();
		if (certificate != null) {
			keyManager = KeyManagers.createKeyManager(certificate, config.getUsername());
		}

        return new GitLabClientConfig(username, password, config, certificateProvider, parent, keyManager);
	}

	public GitLabRestClient(@NotNull BitbucketConfig2 config,
	                        @NotNull String username,
	                        @NotNull String password,
	                        @NotNull HttpProxySettings authStore,
	                        @NotNull ProxyCredentials cacheProvider,
	                        @NotNull FingerprintStore certificateProvider,
	                        @NotNull DialogParent parent) {
		this.config = config;
		this.username = username;
		this.password = password;
		this.authStore = authStore;
		this.cacheProvider = cacheProvider;
		this.certificateProvider = certificateProvider;
		this.parent = parent;
		String baseUrl = config.getApiUrl().toString();
		// Guarantees a trailing slash, so a base ending in "api" and the suffix "projects" join as
		// "api/projects" rather than "apiprojects".
		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}

		this.baseUrl = baseUrl;
	}

	public String getUsername() {
		return username;
	}

	public Object get(@NotNull String urlSuffix, @Nullable Class type) {
		BaseHttpRequest requester = createRequester();
		return requester.get(baseUrl + urlSuffix, type);
	}

	public Object post(@NotNull String urlSuffix, @NotNull Class type, @NotNull JSONObject data) {
		BaseHttpRequest requester = createRequester();
		return requester.post(baseUrl + urlSuffix, type, data);
	}

	public Object put(@NotNull String urlSuffix, @NotNull Class type, @NotNull JSONObject data) {
		BaseHttpRequest requester = createRequester();
		return requester.put(baseUrl + urlSuffix, type, data);
	}

	public void delete(@NotNull String urlSuffix) {
		BaseHttpRequest requester = createRequester();
		requester.delete(baseUrl + urlSuffix);
	}

	/**
	 * Requests pages one after another, handing every object in each page's "values" array to the
	 * handler and calling onFinish after each page. It stops once a response has no
	 * "nextPageStart".
	 */
	public void fetchAllPages(@NotNull String initialUrlSuffix, @NotNull JsonHandler handler) {
		try {
			int limit = PER_PAGE_LIMIT.getValue();
			int numPages = 0;
			int start = 0;
			do {

				++numPages;
				// The handler's getPriority value serves as the maximum page count; with 3, the
				// fourth request is never sent and PageLimitException is thrown.
				if (numPages > handler.getPriority()) {
					throw new PageLimitException();
				}
				// Uses "&" when the suffix already has a query, so "projects?state=open" with
				// start 20 and limit 25 becomes "projects?state=open&start=20&limit=25". A limit
				// of 0 leaves out the limit parameter.
				String urlSuffix = initialUrlSuffix + (initialUrlSuffix.contains("?") ? "&" : "?") + "start=" + start;
				if (limit != 0) {
					urlSuffix = urlSuffix + "&limit=" + limit;
				}

				JSONObject jsonResponse = (JSONObject)this.createRequester().get(this.baseUrl + urlSuffix, JSONObject.class);

				JSONArray data = BaseHttpRequest.requireJsonValue(jsonResponse, "values", JSONArray.class);
				Iterator iterator = data.iterator();

				while(iterator.hasNext()) {
					Object obj = iterator.next();
					// A non-object element fails this cast with ClassCastException, which reaches
					// the caller through the catch below.
					JSONObject json = (JSONObject)obj;
					handler.handle(json);
				}

				handler.onFinish();
				Long nextPageStart = BaseHttpRequest.getJsonValue(jsonResponse, "nextPageStart", Long.class);
				if (nextPageStart == null) {
					break;
				}

				// The server's next offset is narrowed to int for the next request.
				start = nextPageStart.intValue();
			} while(true);
		} catch (Throwable thrown) {
			// Every failure, including PageLimitException, is rethrown unchanged, so callers see
			// the original checked or unchecked exception without a throws clause.
			throw sneakyThrow(thrown);
		}
	}

	@NotNull
	public Protocol getServerInfo() {
		return config.getCredentials();
	}

	@NotNull
	private BaseHttpRequest createRequester() {
		return new GitLabErrorCheckingRequest(this, null, null, null, createConnection(), authStore, cacheProvider);
	}

	@NotNull
	private RequestCredentials createConnection() {
		return createRestClient(config, username, password, certificateProvider, parent);
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
