/*
 * Sends GitLab REST requests through BaseHttpRequest. It adds the access token as a header on each
 * connection and turns JSON error bodies that carry a message into an ErrorCodeException. The read
 * and write charsets come from two encoding properties.
 */
package norterex;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

class GitLabRequester extends BaseHttpRequest
{

	private static final Charset readCharset;
	private static final Charset writeCharset;

	static
	{
		// Evaluated once when the class initialises, so every requester shares the resulting
		// charsets.
		final String readEncoding = new ReadEncodingProperty().getValue();
		final String writeEncoding = new WriteEncodingProperty().getValue();
		readCharset = parseCharset(readEncoding);
		writeCharset = parseCharset(writeEncoding);
	}

	private final String token;

	public GitLabRequester(
		final String token, final RequestCredentials context,
		final HttpProxySettings authProvider,
		final ProxyCredentials connector)
	{
		super(readCharset, writeCharset, context, authProvider, connector);
		this.token = token;
	}

	@Override
	@SneakyThrows
	protected void configureConnection(
		@NotNull final String url, @NotNull final HttpURLConnection connection)
	{
		// Checked before any header is set, so a rejected token is never sent.
		if (!GitLabProvider.isUnreservedName(token))
		{
			throw new IOException("The token contains invalid characters. Are you sure to have specified the correct one?");
		}

		// A lowercase hex token of 32 or more characters goes out as a Bearer authorization
		// header; every other token uses the Private-Token header.
		if (GitLabClient.isHexToken(token))
		{
			connection.setRequestProperty("Authorization", "Bearer " + token);
		}
		else
		{
			connection.setRequestProperty("Private-Token", token);
		}
	}

	@Override
	protected boolean shouldRetry(
		@NotNull final String restPath, @NotNull final RestResponse responseCode, @NotNull final IOException error)
	{
		// Failed requests are never retried.
		return false;
	}

	@Override
	protected void onError(
		final int responseCode,
		final JSONObject message)
		throws ErrorCodeException
	{
		final String error = JsonRestClient.getJsonValue(message, "message", String.class);
		// An error body without a message string raises nothing here.
		if (error != null)
		{
			throw new ErrorCodeException(error, responseCode);
		}
	}
}
