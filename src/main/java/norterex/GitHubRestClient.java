/*
 * Adapts BasicAuthRequest to GitHub by passing it three charsets, the credential and proxy
 * settings, and two media type strings. The charsets come from three properties that are read once
 * when the class loads. When a response's X-GitHub-OTP header contains "required", shouldRetry
 * asks the OtpProvider for a one-time password and stores it. configureConnection adds that stored
 * code as a header on the next connection and also records the request method it was given. Error
 * responses whose JSON carries a message are turned into ErrorCodeException.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

class GitHubRestClient extends BasicAuthRequest {
    private static final Charset readCharset;
    private static final Charset writeCharset;
    private static final Charset authCharset;
    private final RequestCredentials sslSettings;
    private final OtpProvider otpProvider;
    /**
     * Last method seen by configureConnection; shouldRetry passes it on to the user name lookup.
     */
    private String requestMethod;
    /**
     * Set or cleared by shouldRetry and read by the following configureConnection, so it carries
     * state from one request to the next.
     */
    private String otpCode;

    public GitHubRestClient(RequestCredentials sslSettings, OtpProvider otpProvider, HttpProxySettings proxy, ProxyCredentials proxyCredentials) {
        super(readCharset, writeCharset, authCharset, sslSettings, proxy, proxyCredentials, "application/vnd.github.moondragon+json", "application/vnd.github.mirage-preview+json");
        this.sslSettings = sslSettings;
        this.otpProvider = otpProvider;
    }

    @Override
    protected void configureConnection(@NotNull String method, @NotNull HttpURLConnection conn) {
        if (method == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (conn == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // Base setup runs first, so the OTP header is added on top of whatever it configures.
        super.configureConnection(method, conn);
        this.requestMethod = method;
        if (this.otpCode != null) {
            conn.setRequestProperty("X-GitHub-OTP", this.otpCode);
        }
    }

    @Override
    protected boolean shouldRetry(@NotNull String method, @NotNull RestResponse response, @NotNull IOException ex) {
        if (method == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (response == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (ex == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        // Retry with a one-time password when the server asks for one
        String otpHeaderValue = response.getHeader("X-GitHub-OTP");
        // Any header value containing "required" triggers a retry, for example "required; app".
        boolean retry = otpHeaderValue != null && otpHeaderValue.contains("required");
        if (retry) {
            // The recorded request method is passed as the url argument of getUserName. The
            // returned code goes out on the retried connection.
            this.otpCode = this.otpProvider.getOtp(this.sslSettings.getUserName(this.requestMethod));
            return true;
        }
        // Clearing here keeps an old code from being sent on later requests.
        this.otpCode = null;
        return false;
    }

    @Override
    protected void onError(int responseCode, JSONObject jsObj) throws ErrorCodeException {
        String message = JsonRestClient.getJsonValue(jsObj, "message", String.class);

        // Without a message the method returns normally, so no exception is raised for that
        // response.
        if (message != null) {
            throw new ErrorCodeException(message, responseCode);
        }
    }

    static {
        // Runs once at class load, before any constructor, so super receives charsets that are
        // already parsed.
        String read = new GitHubReadEncodingProp().getValue();
        String write = new GitHubWriteEncodingProp().getValue();
        String auth = new GitHubAuthEncodingProp().getValue();
        readCharset = GitHubRestClient.parseCharset(read);
        writeCharset = GitHubRestClient.parseCharset(write);
        authCharset = GitHubRestClient.parseCharset(auth);
    }
}
