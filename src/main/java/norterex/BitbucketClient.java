/*
 * Sends authenticated JSON REST calls through BaseHttpRequest, adding a Bearer Authorization
 * header with the access token to every connection. The read and write charsets come from two
 * string properties, resolved once when the class loads. A 401 reply clears the token store's
 * session so that the next refreshAccessToken call fetches a new token, and a retry is never
 * requested. onError turns a JSON error body that has a message into an ErrorCodeException listing
 * any field errors.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class BitbucketClient extends BaseHttpRequest {
    private static final Charset READ_CHARSET;
    private static final Charset WRITE_CHARSET;
    private final String accessToken;
    /**
     * The token store whose session is cleared when a request is rejected as unauthorized.
     */
    private final BitbucketSettings authProvider;

    public BitbucketClient(@NotNull String accessToken, @NotNull SslConfigProvider sslOptions, @NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials timeouts, @NotNull BitbucketSettings authProvider, String... acceptedTypes) {
        // The superclass constructor runs before the null checks below, so it receives the
        // arguments unchecked.
        super(READ_CHARSET, WRITE_CHARSET, sslOptions, proxySettings, timeouts, acceptedTypes);
        if(accessToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if(sslOptions == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if(proxySettings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if(timeouts == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if(authProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            this.accessToken = accessToken;
            this.authProvider = authProvider;
        }
    }

    @Override
    protected void configureConnection(String url, @NotNull HttpURLConnection connection) {
        if(connection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            connection.setRequestProperty("Authorization", "Bearer " + this.accessToken);
        }
    }

    /**
     * A 401 removes the cached session, so a later refreshAccessToken goes to the token endpoint
     * instead of returning the rejected token. The method returns false for every response, so the
     * failing request is never retried here.
     */
    @Override
    protected boolean shouldRetry(@NotNull String url, @NotNull RestResponse response, @NotNull IOException e) throws IOException {
        if(url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if(response == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if(e == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            if(response.getResponseCode() == 401) {
                this.authProvider.clearSession();
            }

            return false;
        }
    }

    /**
     * Builds the message from error.message plus any field errors. For error {message "Bad
     * request", fields {name ["required"]}} this gives "Bad request: Field 'name': required", with
     * further entries joined by ", ". Field names and values that are not strings are skipped. If
     * error is not an object or has no message, the method returns normally without throwing.
     */
    @Override
    protected void onError(int responseCode, JSONObject resp) {
        try {
            Object error = JsonRestClient.getJsonValue(resp, "error", Object.class);
            if(error instanceof JSONObject) {
                Object fields = JsonRestClient.getJsonValue((JSONObject)error, "fields", Object.class);
                StringBuilder fieldString = new StringBuilder();
                if(fields instanceof JSONObject) {
                    JSONObject fieldObject = (JSONObject)fields;
                    Iterator keyIterator = fieldObject.keySet().iterator();

                    while(keyIterator.hasNext()) {
                        Object fieldName = keyIterator.next();
                        if(fieldName instanceof String) {
                            Object fieldContent = fieldObject.get(fieldName);
                            if(fieldContent instanceof JSONArray) {
                                Object[] fieldValues = ((JSONArray)fieldContent).toArray();
                                int count = fieldValues.length;

                                for(int i = 0; i < count; ++i) {
                                    Object field = fieldValues[i];
                                    if(field instanceof String) {
                                        if(fieldString.length() > 0) {
                                            fieldString.append(", ");
                                        }

                                        fieldString.append("Field \'");
                                        fieldString.append(fieldName);
                                        fieldString.append("\': ");
                                        fieldString.append(field);
                                    }
                                }
                            }
                        }
                    }
                }

                String message = JsonRestClient.getJsonValue((JSONObject)error, "message", String.class);
                if(message != null) {
                    throw new ErrorCodeException(message + (fieldString.length() > 0?": " + fieldString.toString():""), responseCode);
                }
            }
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }

    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Runs once when the class loads. Both property values default to UTF-8 and are turned
        // into charsets by parseCharset.
        String readEncoding = (new BitbucketReadEncoding()).getValue();
        String writeEncoding = (new BitbucketWriteEncoding()).getValue();
        READ_CHARSET = parseCharset(readEncoding);
        WRITE_CHARSET = parseCharset(writeEncoding);
    }
}
