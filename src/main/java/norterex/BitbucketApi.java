/*
 * Wraps the Bitbucket REST API behind OAuth bearer tokens. The static requestOAuthToken posts a
 * form-encoded grant with HTTP Basic client credentials and returns the JSON object reply.
 * refreshAccessToken reuses a cached CredentialSession until it expires, and otherwise trades the
 * stored refresh token for a new access token and stores the new session. Each instance derives
 * version 1.0 and 2.0 base URLs from the configured API URL, and get, post, put, delete and
 * forEachPage append a resource path to one of them and send the call through a new
 * BitbucketClient. The access token is fetched on the first such call and kept for the rest of the
 * instance's life.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class BitbucketApi {
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.bitbucket");
    /**
     * Both credential pairs are decoded by TextUtils.unshiftChars when the class loads.
     * requestOAuthToken uses the first pair when its hasAuth flag is true and the alternate pair
     * otherwise.
     */
    public static final String clientKey = TextUtils.unshiftChars("N3g5JyBuj8Qf`CezQC");
    public static final String clientSecret = TextUtils.unshiftChars("uGBE4AHl9~1t0SyLGP5^]QAFPyhopRkJ");
    public static final String altClientKey = TextUtils.unshiftChars("CTm3jvlLuiAAHklT[U");
    public static final String altClientSecret = TextUtils.unshiftChars("tpVFa8d8H9hDRl`U8:KyK3gQsLEox^qu");
    private final BitbucketConfig config;
    private final BitbucketSettings tokenStore;
    private final HttpProxySettings proxySettings;
    private final ProxyCredentials timeouts;
    private final String apiV1Url;
    private final String apiV2Url;
    private final FingerprintStore sslOptions;
    private final DialogParent dialogParent;
    /**
     * The access token set by the first createApiClient call; every later request on this instance
     * reuses it as it stands.
     */
    private String client;

    /**
     * Posts the grant body to requestUrl and returns the parsed JSON object. The null checks skip
     * index 2 because hasAuth is a primitive. A failure while reading the response becomes an
     * ErrorCodeException carrying the HTTP status, so callers can branch on codes such as 400. A
     * body that does not parse, or that parses to something other than a JSON object, becomes an
     * IOException. The catch-all rethrows every checked exception unwrapped.
     */
    public static JSONObject requestOAuthToken(@NotNull URL requestUrl, @NotNull String request, boolean hasAuth, @NotNull FingerprintStore sslOptions, @NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials timeouts, @Nullable DialogParent proxy) {
        try {
            if(requestUrl == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
            } else if(request == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
            } else if(sslOptions == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
            } else if(proxySettings == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
            } else if(timeouts == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
            } else {
                LOG.info("Sending OAuth request " + requestUrl);
                HttpURLConnection conn = (HttpURLConnection)ProxyConnections.openConnection(requestUrl, proxySettings, timeouts);
                // Certificate and hostname checks for this connection come from a
                // BitbucketSslConfig built from sslOptions and proxy, with two separate
                // CancelCallback instances.
                JsonRestClient.configureSsl(conn, createSecurityOptions(sslOptions, proxy), requestUrl.toString(), new CancelCallback(), new CancelCallback());
                String accessToken;
                String password;
                if(hasAuth) {
                    accessToken = clientKey;
                    password = clientSecret;
                } else {
                    accessToken = altClientKey;
                    password = altClientSecret;
                }

                String auth = accessToken + ":" + password;
                // The key and secret are joined as key:secret, base64-encoded, then normalized and
                // stripped of line breaks so the header value stays on a single line.
                String basicAuthHash = TextUtils.normalizeNewlines(FileUtils2.base64Encode(auth.getBytes())).replace("\n", "");
                conn.setRequestProperty("Authorization", "Basic " + basicAuthHash);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                OutputStream out = conn.getOutputStream();
                // The grant string is written using the platform default charset, as
                // String.getBytes() with no argument does, and flushed before the response is
                // read.
                FileUtils2.copyStream(new ByteArrayInputStream(request.getBytes()), out);
                out.flush();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();

                try {
                    FileUtils2.copyStream(conn.getInputStream(), buf);
                } catch (IOException e) {
                    // getResponseCode still reports the HTTP status after getInputStream has
                    // failed on an error reply, so the status is preserved for the caller.
                    throw new ErrorCodeException(e, conn.getResponseCode());
                }

                JSONParser ret = new JSONParser();

                try {
                    // The response bytes are decoded as UTF-8 before json-simple parses them.
                    Object parsed = ret.parse(new StringReader(new String(buf.toByteArray(), StandardCharsets.UTF_8)));
                    if(!(parsed instanceof JSONObject)) {
                        throw new IOException("Invalid response type: \'" + parsed.getClass() + "\'");
                    } else {
                        return (JSONObject)parsed;
                    }
                } catch (ParseException e) {
                    throw new IOException(e);
                }
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Returns an access token. It is the cached session's token while that session's expiry lies
     * in the future, and otherwise a new one from a refresh_token grant. The new expiry is now
     * plus expires_in seconds: expires_in 3600 read at time T gives T + 3,600,000 ms. If
     * expires_in is missing or is not a Long, the expiry stays 0 and the next call refreshes
     * again. A 400 reply becomes a DetailedIOException that tells the user to recreate the hosting
     * provider; other error codes propagate unchanged.
     */
    @NotNull
    public static String refreshAccessToken(@NotNull BitbucketSettings tokenStore, FingerprintStore sslOptions, @NotNull ProxyCredentials timeouts, @NotNull HttpProxySettings proxySettings, @Nullable DialogParent proxy) {
        try {
            if(tokenStore == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
            } else if(timeouts == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
            } else if(proxySettings == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
            } else {
                CredentialSession session = tokenStore.getSession();
                // A null session, or one whose expiry is not later than now, falls through to the
                // refresh path.
                if(session != null && session.getExpiry() > System.currentTimeMillis()) {
                    String access_token = session.getAccessToken();
                    if(access_token == null) {
                        throw new IllegalStateException(String.format("@NotNull method must not return null"));
                    } else {
                        return access_token;
                    }
                } else {
                    // The refresh token is kept as the password of the token store's refreshed
                    // credentials.
                    String refresh_token = tokenStore.getRefreshedCredentials().getPassword();
                    // The token endpoint is fixed here and does not depend on the configured API
                    // URL.
                    URL requestUrl = new URL("https://bitbucket.org/site/oauth2/access_token");

                    JSONObject response;
                    try {
                        // lets the compiler accept the catch of the undeclared exception below
                        if (false) {
                            throw (ErrorCodeException) null;
                        }
                        // hasAuth is true when the store is not purely API v2, which selects the
                        // first client key pair.
                        response = requestOAuthToken(requestUrl, "grant_type=refresh_token&refresh_token=" + refresh_token, !tokenStore.isPurelyApiV2(), sslOptions, proxySettings, timeouts, proxy);
                    } catch (ErrorCodeException e) {
                        if(e.getErrorCode() == 400) {
                            throw new DetailedIOException("Bitbucket OAuth-authentication failed", "The OAuth-access token could not be requested. Most likely your Bitbucket configuration has changed and NorteRex\'s stored OAuth credentials are invalid.\n\nTo resolve, recreate the Bitbucket hosting provider in the Preferences.\n\nDetails:\n\n" + e.getMessage());
                        }

                        throw e;
                    }

                    Object access_token1 = response.get("access_token");
                    Object refresh_token1 = response.get("refresh_token");
                    // The reply must echo the same refresh token. A different one is rejected
                    // rather than stored, because the session saved below holds only the access
                    // token and its expiry.
                    if(refresh_token1 != null && refresh_token1 instanceof String) {
                        if(!Objects.equals(refresh_token, refresh_token1)) {
                            throw new IOException("refresh_token has unexpectedly changed. You probably have to renew your authorization (in the Preferences).");
                        } else if(access_token1 != null && access_token1 instanceof String) {
                            Object expires_in = response.get("expires_in");
                            long expiry = 0L;
                            // json-simple parses JSON integers as Long, so an integer expires_in
                            // arrives in this form.
                            if(expires_in instanceof Long) {
                                expiry = System.currentTimeMillis() + ((Long)expires_in).longValue() * 1000L;
                            }

                            String svalue = (String)access_token1;
                            tokenStore.setSession(new CredentialSession(svalue, expiry));
                            if(svalue == null) {
                                throw new IllegalStateException(String.format("@NotNull method must not return null"));
                            } else {
                                return svalue;
                            }
                        } else {
                            throw new IOException("Invalid access_token");
                        }
                    } else {
                        throw new IOException("Invalid refresh_token");
                    }
                }
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Stores the collaborators and builds both versioned base URLs. A slash is appended only when
     * missing, so a base of .../api and a base of .../api/ both yield .../api/1.0/ and
     * .../api/2.0/. Every parameter, including proxy, must be non-null here, unlike in the static
     * methods.
     */
    public BitbucketApi(@NotNull BitbucketConfig config, @NotNull BitbucketSettings tokenStore, @NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials timeouts, @NotNull FingerprintStore sslOptions, @NotNull DialogParent proxy) {
        if(config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if(tokenStore == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if(proxySettings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if(timeouts == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if(sslOptions == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if(proxy == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else {
            this.config = config;
            this.tokenStore = tokenStore;
            this.proxySettings = proxySettings;
            this.timeouts = timeouts;
            this.sslOptions = sslOptions;
            this.dialogParent = proxy;
            String base = config.getApiUrl().toString();
            if(!base.endsWith("/")) {
                base = base + "/";
            }

            this.apiV1Url = base + "1.0/";
            this.apiV2Url = base + "2.0/";
        }
    }

    @NotNull
    public BitbucketConfig getConfig() {
        BitbucketConfig ret = this.config;
        if(ret == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return ret;
        }
    }

    /**
     * Sends a GET to the versioned base URL plus resource. The type is passed through as given,
     * even when null, and the result is cast to T without a check.
     */
    public <T> T get(@NotNull String resource, @Nullable Class<T> type, int version) {
        if(resource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return (T) this.createApiClient().get(this.getBaseUrl(version) + resource, type);
        }
    }

    /**
     * Sends a POST with the JSON body to the versioned base URL plus resource and returns the
     * client's result for the given type.
     */
    public Object post(@NotNull String resource, @NotNull Class type, @NotNull JSONObject body, int version) {
        if(resource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if(type == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if(body == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            return this.createApiClient().post(this.getBaseUrl(version) + resource, type, body);
        }
    }

    /**
     * Sends a PUT with the JSON body to the versioned base URL plus resource, handled the same way
     * as post.
     */
    public Object put(@NotNull String resource, @NotNull Class type, @NotNull JSONObject body, int version) {
        if(resource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if(type == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if(body == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            return this.createApiClient().put(this.getBaseUrl(version) + resource, type, body);
        }
    }

    /**
     * Sends a DELETE to the versioned base URL plus resource and discards any result.
     */
    public void delete(@NotNull String resource, int version) {
        if(resource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.createApiClient().delete(this.getBaseUrl(version) + resource);
        }
    }

    /**
     * Passes every JSON object of a listing to handler. Version 1 expects the whole list as one
     * JSON array and calls onFinish once at the end. Version 2 follows paged replies. The first
     * URL gets start=0 appended after ? or &, depending on whether resource already has a query.
     * Each page's values are handed over, onFinish is called after every page, and the loop
     * follows the page's next link until it is absent. handler.getPriority() caps the number of
     * page requests.
     */
    public void forEachPage(@NotNull String resource, @NotNull JsonHandler handler, int version) {
        try {
            if(resource == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
            } else if(handler == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
            } else {
                if(version == 1) {
                    Checks.verify();
                    JSONArray page1 = (JSONArray)this.createApiClient().get(this.getBaseUrl(version) + resource, JSONArray.class);
                    Iterator iterator = page1.iterator();

                    while(iterator.hasNext()) {
                        JSONObject current1 = (JSONObject)iterator.next();
                        handler.handle(current1);
                    }

                    handler.onFinish();
                } else {
                    // A resource of repos?role=member gets &start=0, while a resource of repos
                    // gets ?start=0.
                    String separator = resource.contains("?")?"&":"?";
                    String nextUrl = this.getBaseUrl(version) + resource + separator + "start=0";

                    JSONObject current;
                    for(int calls = 0; nextUrl != null; nextUrl = BaseHttpRequest.getJsonValue(current, "next", String.class)) {
                        ++calls;
                        // The count is checked before each request. With a cap of 2, two pages are
                        // fetched, and PageLimitException is thrown once a third next link is
                        // present.
                        if(calls > handler.getPriority()) {
                            throw new PageLimitException();
                        }

                        current = (JSONObject)this.createApiClient().get(nextUrl, JSONObject.class);
                        JSONArray pageValues = BaseHttpRequest.getJsonValue(current, "values", JSONArray.class);

                        JSONObject value;
                        for(Iterator valueIterator = pageValues.iterator(); valueIterator.hasNext(); handler.handle(value)) {
                            value = (JSONObject)valueIterator.next();
                        }

                        // onFinish runs inside the paging loop, so a handler sees it once per page
                        // rather than once per listing.
                        handler.onFinish();
                    }
                }

            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    @NotNull
    public Protocol getRemoteRepository() {
        Protocol ret = config.getCredentials();
        if(ret == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return ret;
        }
    }

    /**
     * Reports the token store's purely-API-v2 flag, the same flag that picks the alternate client
     * credentials during a refresh.
     */
    public boolean isAuthenticated() {
        return this.tokenStore.isPurelyApiV2();
    }

    /**
     * Creates a new BitbucketClient for every request around the cached access token, and calls
     * refreshAccessToken only while no token is cached yet. Each client gets a fresh
     * BitbucketSslConfig and an empty accepted-types array.
     */
    @NotNull
    private BitbucketClient createApiClient() {
        if(this.client == null) {
            this.client = refreshAccessToken(this.tokenStore, this.sslOptions, this.timeouts, this.proxySettings, this.dialogParent);
        }

        BitbucketClient ret = new BitbucketClient(this.client, createSecurityOptions(this.sslOptions, this.dialogParent), this.proxySettings, this.timeouts, this.tokenStore, new String[0]);
        if(ret == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return ret;
        }
    }

    /**
     * Only versions 1 and 2 map to a base URL. Any other value throws RegistrationException before
     * a request is sent.
     */
    private String getBaseUrl(int version) {
        if(version == 1) {
            return this.apiV1Url;
        } else if(version == 2) {
            return this.apiV2Url;
        } else {
            throw new RegistrationException();
        }
    }

    /**
     * Builds the SSL configuration shared by token requests and API clients from the fingerprint
     * store and dialog parent.
     */
    @NotNull
    private static SslConfigProvider createSecurityOptions(FingerprintStore sslOptions, @Nullable DialogParent proxy) {
        BitbucketSslConfig provider = new BitbucketSslConfig(sslOptions, proxy);
        if(provider == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return provider;
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
