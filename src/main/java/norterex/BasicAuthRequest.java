/*
 * Adds an HTTP Basic Authorization header, built from per-URL credentials, to each connection
 * opened by BaseHttpRequest, and on a 401 response asks the credentials object for new values to
 * decide whether to retry.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicAuthRequest extends BaseHttpRequest {

  private static final Charset DEFAULT_AUTH_CHARSET = readCharset("json.encoding.auth");

  private final Charset authCharset;
  private final RequestCredentials credentials;

  public BasicAuthRequest(@Nullable Charset requestCharset, @Nullable Charset responseCharset,
                          @Nullable Charset authCharset, @NotNull RequestCredentials credentials,
                          @NotNull HttpProxySettings connectionSettings, @NotNull ProxyCredentials connectionOptions,
                          String ... acceptedMediaTypes) {
    // The same credentials object also serves as the superclass's SslConfigProvider, since
    // RequestCredentials extends that interface.
    super(requestCharset, responseCharset, credentials, connectionSettings, connectionOptions, acceptedMediaTypes);
    this.authCharset = pickCharset(authCharset, DEFAULT_AUTH_CHARSET);
    this.credentials = credentials;
  }

  @Override
  @SneakyThrows
  protected void configureConnection(@NotNull String url, @NotNull HttpURLConnection connection) {
    String userName = credentials.getUserName(url);
    String password = credentials.getPassword(url);
    // A CR or LF in either value is rejected with an IOException, thrown unchecked through
    // @SneakyThrows, before any header is set.
    if (userName.contains("\n") || userName.contains("\r")) {
      throw new IOException("The user name must not contain newline characters.");
    }
    if (password.contains("\n") || password.contains("\r")) {
      throw new IOException("The password must not contain newline characters.");
    }
    String data = userName + ':' + password;
    // The values are joined with a colon and encoded in authCharset, so user bob with password pw
    // is encoded as the bytes of bob:pw.
    String encoded = TextUtils.normalizeNewlines(FileUtils2.base64Encode(data.getBytes(authCharset)));
    // Removing every line break keeps the Base64 text on one header line, whatever wrapping the
    // encoder produced.
    encoded = encoded.replace("\n", "");
    connection.setRequestProperty("Authorization", "Basic " + encoded);
  }

  @Override
  protected boolean shouldRetry(@NotNull String url, @NotNull RestResponse response, @NotNull IOException e) throws IOException {
    int responseCode = response.getResponseCode();
    // Only 401 leads to a new credentials request, and the call is retried only when
    // requestCredentials returns true; every other code gives no retry.
    if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
      boolean retry = credentials.requestCredentials(url, "HTTP response code " + responseCode);
      log.info("authentication failed (401), retry=" + retry);
      return retry;
    }
    return false;
  }
}
