/*
 * Obtains API tokens for the configured OAuth application. One way builds the authorize URL and
 * trades the returned code at login/oauth/access_token. The other authorizes with a user name and
 * password against the authorizations endpoint. obtainToken creates this client's authorization
 * under a time-based fingerprint, lists all authorizations, and deletes the same client's others
 * unless their note marks them as another instance's. Failures in the JSON calls are rethrown
 * unchecked through sneakyThrow, so callers get the original exception without a throws clause.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GitHubAuthenticator {
	/**
	 * These scopes are requested for every token: joined with commas in the authorize URL, and
	 * sent as a JSON array in authorization requests.
	 */
	private static final List scopes;
	/**
	 * These four evaluate to the parameter names "scopes", "scope", "client_id" and
	 * "client_secret".
	 */
	private static final String scopesKey = "sco" + "pes".substring(0, 3);
	private static final String scopeParam = "sco" + "pe".substring(0, 2);
	private static final String clientIdParam = "cli" + "ent_i".substring(0, 5) + "d";
	private static final String clientSecretParam = "clien" + "t_se".substring(0, 4) + "cret";
	private static final Logger2 log;

	static {
		scopes = Collections.unmodifiableList(Arrays.asList("repo", "user"));
		log = LoggerFactory.getLogger("norterex.github");
	}

	private final GitHubConfig config;
	final OtpProvider tokenLookup;
	private final HttpProxySettings httpFactory;
	private final ProxyCredentials sslFactory;
	private final FingerprintStore connectionOptions;
	private final DialogParent dialogParent;

	public static String buildAuthorizeUrl(GitHubConfig config) {
		StringBuilder sb = new StringBuilder();

		for (String s : (List<String>)scopes) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(s);
		}

		String scopes = sb.toString();
		// Example: with OAuth id abc, the result is the web URL followed by
		// "login/oauth/authorize?client_id=abc&scope=repo,user".
		RemoteLocation url = RemoteLocation.withPath(config.getWebUrl(), UnixPath.fromString("login/oauth/authorize?" + clientIdParam + "=" + config.getOAuthId() + "&" + scopeParam + "=" + scopes));
		return url.toString();
	}

	public static String requestAccessToken(@NotNull String code, @NotNull GitHubConfig config, @NotNull FingerprintStore connectionOptions, @NotNull HttpProxySettings httpFactory, @NotNull ProxyCredentials sslFactory, @NotNull DialogParent proxySettings) throws IOException {
		// These credentials are used only to configure SSL on the connection below; the request
		// itself authenticates with the client id and secret.
		RequestCredentials preferences = GitHubApiClient.createRequest(config, "", "", "A0" + ":C4:A7:46:00:ED:A7:2D:C0:BE:CB:9A:8C:" + "B6:07:CA:58:EE:74:5E", connectionOptions, proxySettings);
		RemoteLocation url = RemoteLocation.withPath(config.getWebUrl(), UnixPath.fromString("login/oauth/access_token"));
		HttpURLConnection connection = (HttpURLConnection)ProxyConnections.openConnection(new URL(url.toString()), httpFactory, sslFactory);
		JsonRestClient.configureSsl(connection, preferences, url.toString(), new CancelCallback(), new CancelCallback());
		String id = config.getOAuthId();
		String secret = config.getOAuthSecret();
		// The Basic header carries base64 of "id:secret", with any line breaks in the encoder's
		// output removed so the header stays on one line.
		String base64 = FileUtils2.base64Encode((id + ":" + secret).getBytes());
		base64 = TextUtils.normalizeNewlines(base64).replace("\n", "");
		connection.setRequestProperty("Authorization", "Basic " + base64);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		OutputStream outputStream = connection.getOutputStream();
		StringWriter writer = new StringWriter();
		// The same id and secret, plus the code, are also written as a UTF-8 form body before the
		// response is read.
		FileUtils2.copyStream(new ByteArrayInputStream((clientIdParam + "=" + id + "&" + clientSecretParam + "=" + secret + "&code=" + code).getBytes(StandardCharsets.UTF_8)), outputStream);
		outputStream.flush();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		FileUtils2.copyStream(connection.getInputStream(), buffer);
		String resultContent = new String(buffer.toByteArray(), "UTF-8");
		// The reply is read as form-encoded text and only its first field is used: for
		// "access_token=xyz&scope=repo" the result is "xyz". A first field without '=' raises
		// IOException.
		List result = TextUtils.splitWithDelimiters(resultContent, "&", false);
		if (result.size() < 1) {
			throw new IOException("Unexpected response, 'access_token' missing.");
		} else {
			String resultAccessToken = (String)result.get(0);
			int index = resultAccessToken.indexOf("=");
			if (index < 0) {
				throw new IOException("Unexpected response, bad 'access_token' format.");
			} else {
				return resultAccessToken.substring(index + 1);
			}
		}
	}

	public GitHubAuthenticator(@NotNull GitHubConfig config, @NotNull OtpProvider tokenLookup, @NotNull HttpProxySettings httpFactory, @NotNull ProxyCredentials sslFactory, @NotNull FingerprintStore connectionOptions, @NotNull DialogParent proxySettings) {
		this.config = config;
		this.tokenLookup = tokenLookup;
		this.httpFactory = httpFactory;
		this.sslFactory = sslFactory;
		this.connectionOptions = connectionOptions;
		this.dialogParent = proxySettings;
	}

	public String createToken(String userName, String password) {
		try {
			// Both note and fingerprint include the current time in milliseconds, so repeated
			// calls send different values. A blank token in the reply raises IOException, which is
			// rethrown unchecked.
			JSONObject requestMessage = new JSONObject();
			requestMessage.put(scopesKey, scopes);
			requestMessage.put("note", AppLocations.getSecondaryPath() + " " + System.currentTimeMillis());
			requestMessage.put("fingerprint", String.valueOf(System.currentTimeMillis()));
			RequestCredentials credentials = GitHubApiClient.createRequest(this.config, userName, password, this.config.getPassword(), this.connectionOptions, this.dialogParent);
			// Here OTP requests go straight to the shared lookup, without the caching wrapper that
			// obtainToken uses.
			GitHubRestClient client = new GitHubRestClient(credentials, this.tokenLookup, this.httpFactory, this.sslFactory);
			RemoteLocation url = RemoteLocation.withPath(this.config.getApiUrl(), UnixPath.fromString("authorizations"));
			JSONObject responseMessage = (JSONObject)client.post(url.toString(), JSONObject.class, requestMessage);
			String token = TextUtils.trimToNull(BaseHttpRequest.requireJsonValue(responseMessage, "token", String.class));
			if (token == null) {
				throw new IOException("Could not request new API token from GitHub. Try to fix by getting rid of all NorteRex API tokens directly at github.com.");
			} else {
				return token;
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	public String obtainToken(String userName, String password) {
		BaseHttpRequest api = this.createApi(userName, password);
		// The new authorization is created before the list is fetched, so the list may contain it;
		// the id comparison below keeps it from being deleted.
		BlockSplit authorization = this.createAuthorization(api);
		List obsoleteAuthorizationIds = this.findObsoleteAuthorizationIds(api);
		Iterator iterator = obsoleteAuthorizationIds.iterator();

		while(iterator.hasNext()) {
			Long id = (Long)iterator.next();
			if (!Objects.equals(id, authorization.getFirst())) {
				log.info("Deleting obsolete authorization #" + id);
				this.deleteAuthorization(id, api);
			}
		}

		return (String)authorization.getSecond();
	}

	/**
	 * The note is comma separated with "norterex" and the instance id as its first two fields;
	 * findObsoleteAuthorizationIds relies on this layout.
	 */
	private BlockSplit createAuthorization(BaseHttpRequest api) {
		try {
			String clientId = this.config.getOAuthId();
			// The third note field adds the version, the OS name and the local time; the first two
			// fields follow the layout described above.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = new Date();
			JSONObject requestMessage = new JSONObject();
			requestMessage.put(clientSecretParam, this.config.getOAuthSecret());
			requestMessage.put(scopesKey, scopes);
			requestMessage.put("note", "norterex" + "," + HostingProviders.getInstanceId() + "," + "requested from version " + BuildInfo5.getInstance().getDisplayedVersion() + " on " + System.getProperty("os.name") + " at " + format.format(now));
			// The fingerprint in the path is the current epoch milliseconds, so calls made in
			// different milliseconds ask for different authorizations.
			RemoteLocation requestUrl = RemoteLocation.withPath(this.config.getApiUrl(), UnixPath.fromString("authorizations/clients/" + clientId + "/" + now.getTime()));
			JSONObject responseMessage = (JSONObject)api.put(requestUrl.toString(), JSONObject.class, requestMessage);
			// The id is returned together with the token so that obtainToken can tell this
			// authorization apart from the obsolete ones.
			long id = BaseHttpRequest.requireJsonValue(responseMessage, "id", Long.class).longValue();
			String token = TextUtils.trimToNull(BaseHttpRequest.requireJsonValue(responseMessage, "token", String.class));
			if (token == null) {
				throw new IOException("Could not request new API token from GitHub. Try to fix by getting rid of all NorteRex API tokens directly at github.com.");
			} else {
				return new BlockSplit(id, token);
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	private List findObsoleteAuthorizationIds(BaseHttpRequest api) {
		RemoteLocation url = RemoteLocation.withPath(this.config.getApiUrl(), UnixPath.fromString("authorizations"));
		JSONArray authorizations = (JSONArray)api.get(url.toString(), JSONArray.class);
		List ids = new ArrayList();
		Iterator iterator = authorizations.iterator();

		while(iterator.hasNext()) {
			JSONObject authorization = (JSONObject)iterator.next();
			Long id = BaseHttpRequest.getJsonValue(authorization, "id", Long.class);
			// Entries without an id, or whose app/client_id differs from the configured OAuth id,
			// are neither returned nor deleted.
			if (id == null || !Objects.equals((String)BaseHttpRequest.getJsonValue(authorization, "app/client_id", String.class), this.config.getOAuthId())) {
				continue;
			}

			String note = GitHubRestClient.getJsonValue(authorization, "note", String.class);
			// An authorization without any note counts as obsolete.
			if (note == null) {
				ids.add(id);
				continue;
			}

			// authorizations noted as requested by another instance are kept
			List parts = TextUtils.splitWithDelimiters(note, ",", false);
			// Example with instance id B: the note "norterex,A,requested ..." is kept.
			// "norterex,B,...", a note with fewer than three fields, and a note whose first field
			// differs are all returned for deletion.
			if (parts.size() >= 3 && Objects.equals("norterex", parts.get(0)) && !Objects.equals(parts.get(1), HostingProviders.getInstanceId())) {
				continue;
			}

			ids.add(id);
		}

		return ids;
	}

	private void deleteAuthorization(long id, BaseHttpRequest api) {
		RemoteLocation url = RemoteLocation.withPath(this.config.getApiUrl(), UnixPath.fromString("authorizations/" + id));
		api.delete(url.toString());
	}

	private BaseHttpRequest createApi(String userName, String password) {
		RequestCredentials credentials = GitHubApiClient.createRequest(this.config, userName, password, this.config.getPassword(), this.connectionOptions, this.dialogParent);
		// A new CachedTokenLookup per obtainToken run lets one OTP answer serve its create, list
		// and delete calls.
		return new GitHubRestClient(credentials, new CachedTokenLookup(this), this.httpFactory, this.sslFactory);
	}

	/**
	 * Rethrows any throwable, checked or not, without wrapping it. T erases to Throwable, so the
	 * cast never fails at run time. The RuntimeException return type lets callers write "throw
	 * sneakyThrow(e)", which the compiler treats as ending the branch.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
