/*
 * Adapts an HttpURLConnection to RestResponse, so the client's send and read code works against
 * that interface; each method forwards to the connection.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import lombok.SneakyThrows;

class HttpConnectionResponse implements RestResponse {
	final HttpURLConnection connection;
	final boolean gzipEnabled;
	final JsonRestClient client;

	HttpConnectionResponse(JsonRestClient client, HttpURLConnection connection, boolean gzipEnabled) {
		this.client = client;
		this.connection = connection;
		this.gzipEnabled = gzipEnabled;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		InputStream result = StreamUtil.getInputStream(this.connection);
		// Decompression happens only when this client asked for gzip; otherwise the raw stream is
		// returned even if the server labelled it compressed.
		if (!this.gzipEnabled) {
			return result;
		} else {
			List<String> encoding = (List)this.connection.getHeaderFields().get("Content-Encoding");
			if (encoding == null) {
				return result;
			} else {
				// Matches only a header value exactly equal to gzip, so a combined value such as
				// "gzip, br" is returned undecoded.
				return encoding.contains("gzip") ? new GZIPInputStream(result) : result;
			}
		}
	}

	/**
	 * SneakyThrows lets the IOException from getOutputStream pass unchecked through this interface
	 * method.
	 */
	@Override
	@SneakyThrows
	public OutputStream openOutputStream() {
		return this.connection.getOutputStream();
	}

	@Override
	public Map getHeaders() {
		return this.connection.getHeaderFields();
	}

	@Override
	public String getHeader(String name) {
		return this.connection.getHeaderField(name);
	}

	@Override
	public InputStream getErrorStream() {
		return this.connection.getErrorStream();
	}

	@Override
	public int getResponseCode() throws IOException {
		return this.connection.getResponseCode();
	}
}
