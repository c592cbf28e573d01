/*
 * Opens HTTP connections through ProxyConnections with the proxy settings and proxy credentials
 * fixed at construction, then passes each new connection to the subclass hook configureConnection
 * before returning it to the JsonRestClient caller. Because openConnection is final, every
 * subclass gets the same proxy handling and can only add per-request setup such as headers.
 */
package norterex;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseHttpRequest extends JsonRestClient {

  private final HttpProxySettings connectionSettings;
  private final ProxyCredentials connectionOptions;

  protected abstract void configureConnection(String url, @NotNull HttpURLConnection connection);

  protected BaseHttpRequest(@Nullable Charset requestCharset, @Nullable Charset responseCharset,
                            @NotNull SslConfigProvider sslConfigProvider, @NotNull HttpProxySettings connectionSettings,
                            @NotNull ProxyCredentials connectionOptions, String ... acceptedMediaTypes) {
    super(requestCharset, responseCharset, sslConfigProvider, acceptedMediaTypes);
    this.connectionSettings = connectionSettings;
    this.connectionOptions = connectionOptions;
  }

  @Override
  @NotNull
  @SneakyThrows
  protected final HttpURLConnection openConnection(@NotNull String url) {
    // The cast requires the returned connection to be an HttpURLConnection; @SneakyThrows lets a
    // malformed URL or an I/O error escape unchecked.
    HttpURLConnection connection = (HttpURLConnection) ProxyConnections.openConnection(new URL(url), connectionSettings, connectionOptions);
    configureConnection(url, connection);
    return connection;
  }
}
