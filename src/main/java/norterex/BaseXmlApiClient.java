package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the hosting providers whose web service answers in XML (Assembla, Beanstalk): it
 * fetches a document over HTTPS with the account's credentials, through the configured proxy.
 */
public abstract class BaseXmlApiClient implements HostingProvider2 {

	@NotNull private final HttpProxySettings proxySettings;
	@NotNull private final ProxyCredentials proxyCredentials;
	/** Whether the last document came over plain HTTP, after the service redirected to it. */
	private volatile boolean httpFallback;

	protected BaseXmlApiClient(@NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials proxyCredentials) {
		this.proxySettings = proxySettings;
		this.proxyCredentials = proxyCredentials;
	}

	/**
	 * Fetches the XML document at the location, authenticating with the user name and password.
	 *
	 * @param location host and path without the scheme, for example "www.assembla.com/spaces/my_spaces"
	 * @throws HttpStatusException if the service answers with another status than 200 OK
	 */
	@NotNull
	protected final SettingsDocument fetchDocument(@NotNull String location, @NotNull String userName, @NotNull String password)
			throws IOException, SettingsFormatException {
		final HttpURLConnection connection = (HttpURLConnection) ProxyConnections.openConnection(new URL("https://" + location), proxySettings, proxyCredentials);
		try {
			final String credentials = userName + ":" + password;
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			connection.setRequestProperty("Accept", "application/xml");
			final int responseCode = connection.getResponseCode();
			httpFallback = "http".equals(connection.getURL().getProtocol());
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException(responseCode, connection.getResponseMessage());
			}
			try (InputStream input = connection.getInputStream()) {
				return XmlDocumentIo.read(input);
			}
		}
		finally {
			connection.disconnect();
		}
	}

	/** Whether the last fetched document was served over plain HTTP rather than HTTPS. */
	protected final boolean isUsingHttpFallback() {
		return httpFallback;
	}

	/** The document as XML text, for example to log a document that could not be understood. */
	@NotNull
	protected static String documentToString(@NotNull SettingsDocument document) {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			XmlDocumentIo.write(document, output, "UTF-8");
		}
		catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}
}
