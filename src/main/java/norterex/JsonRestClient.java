/*
 * Sends JSON requests over HttpURLConnection and decodes the replies with json-simple, adding
 * retries, TLS setup and optional debug dumps. The public verbs go through execute and
 * sendRequest, which give sendWithRetry a callback that writes the body and reads the reply.
 * sendWithRetry opens a fresh connection through the subclass's openConnection on every attempt,
 * sets up TLS and headers, and loops until the callback returns or shouldRetry and handleIoError
 * judge the failure final. On failure, readResponse parses the error body, passes it to onError
 * and rethrows. Static helpers check JSON value types and walk slash-separated key paths.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import com.miratra.q.core.prop.BooleanProperty;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class JsonRestClient {
	protected static final Logger2 log = LoggerFactory.getLogger("q.json");
	/**
	 * When the json.debugDir system property is set, request bodies and parsed response or error
	 * bodies are written as files there; null turns dumping off.
	 */
	private static final String debugDir = SystemProps.getStringProperty("json.debugDir", null);
	/**
	 * Shared by all clients and read once per sendWithRetry call, so a change applies to the next
	 * request but not to retries already in progress.
	 */
	private static final BooleanProperty gzipProperty = new GzipProperty();

	private final Charset responseCharset;
	private final Charset requestCharset;
	private final SslConfigProvider settings;
	/**
	 * Each entry is added as a separate Accept header on every attempt.
	 */
	private final List acceptTypes;

	@Nullable
	@SuppressWarnings("unchecked")
	public static <T> T getJsonValue(@NotNull JSONObject sub, @NotNull String key, @NotNull Class<T> type) {
		// the key is a '/'-separated path through nested objects
		final List paths = TextUtils.splitWithDelimiters(key, "/", false);

		// Walks every segment except the last, and each one must hold a JSONObject: a missing one
		// gives null, and any other type throws IOException. Example: segments a, b and c read
		// sub.a, then its b, then return its c checked against type.
		for (int i = 0; i < paths.size() - 1; i++) {
			Object _key = paths.get(i);
			Object _sub = sub.get(_key);
			if (_sub == null) {
				return null;
			}

			sub = (JSONObject)convertValue(_sub, JSONObject.class);
		}

		// If the last segment is absent, the result is null; a value of another type throws
		// IOException from checkedCast.
		return (T) convertValue(sub.get(paths.get(paths.size() - 1)), type);
	}

	@NotNull
	@SneakyThrows
	public static <T> T requireJsonValue(@NotNull JSONObject sub, @NotNull String key, @NotNull Class<T> type) {
		// Same path lookup, but a missing value or JSON null becomes an IOException, thrown
		// unchecked through SneakyThrows.
		T res = getJsonValue(sub, key, type);

		if (res == null) {
			throw new IOException("Object \'" + key + "\' not found.");
		} else {
			return res;
		}
	}

	/**
	 * Keeps element order; the first element that is not a clazz instance aborts the whole
	 * conversion with IOException.
	 */
	public static List convertAll(@NotNull JSONArray jsonArray, Class clazz) {
		List res = new ArrayList(jsonArray.size());
		Iterator iterator = jsonArray.iterator();

		while (iterator.hasNext()) {
			Object item = iterator.next();
			res.add(checkedCast(item, clazz));
		}

		return res;
	}

	public static JSONObject jsonObjectOf(@NotNull String key, @NotNull String value) {
		JSONObject res = new JSONObject();
		res.put(key, value);
		return res;
	}

	@NotNull
	protected abstract HttpURLConnection openConnection(@NotNull String url);

	protected abstract boolean shouldRetry(@NotNull String url, @NotNull RestResponse response, @NotNull IOException exception) throws IOException;

	/**
	 * Only HTTPS connections are changed; plain HTTP passes through untouched. Each call builds a
	 * new SSLContext for this URL from the provider's managers, wrapped so that key use can be
	 * observed. A manager that is not the X.509 kind is left out of the arrays.
	 */
	public static void configureSsl(HttpURLConnection c, SslConfigProvider settings, @NotNull String url, CancelCallback trustCallback, CancelCallback keyCallback) throws IOException {
		if (c instanceof HttpsURLConnection) {
			HttpsURLConnection connection = (HttpsURLConnection)c;
			KeyManager maybeKeyManager = settings.getKeyManager(url, trustCallback);
			TrustManager maybeTrustManager = settings.getTrustManager(url, trustCallback);
			DelegatingTrustManager trustManager = maybeTrustManager instanceof X509TrustManager ? new DelegatingTrustManager(maybeTrustManager) : null;
			DelegatingKeyManager keyManager = maybeKeyManager instanceof X509KeyManager ? new DelegatingKeyManager(maybeKeyManager, keyCallback) : null;
			HostnameVerifier hostnameVerifier = settings.getHostnameVerifier(url);
			SSLContext context = createSslContext(keyManager != null ? new KeyManager[]{keyManager} : new KeyManager[0], trustManager != null ? new TrustManager[]{trustManager} : new TrustManager[0]);
			connection.setSSLSocketFactory(context.getSocketFactory());

			// With no verifier from the provider, the connection keeps its default hostname check.
			if (hostnameVerifier != null) {
				connection.setHostnameVerifier(hostnameVerifier);
			}
		}
	}

	@NotNull
	protected static Charset pickCharset(@Nullable Charset charset, @Nullable Charset preferredCharset) {
		if (preferredCharset != null) {
			return preferredCharset;
		} else {
			if (charset != null) {
				return charset;
			} else {
				Charset defaultCharset = Charset.defaultCharset();
				return defaultCharset;
			}
		}
	}

	@Nullable
	protected static Charset readCharset(String propertyName) {
		// A missing property gives null and leaves the choice to pickCharset; a set name goes
		// through parseCharset's fallbacks.
		String name = SystemProps.getStringProperty(propertyName, null);
		return name != null ? parseCharset(name) : null;
	}

	@NotNull
	public static Charset parseCharset(@NotNull String name) {
		// Blank names map to the platform default; an unsupported name is logged and also maps to
		// the default rather than failing.
		if (TextUtils.isNullOrBlank(name)) {
			return Charset.defaultCharset();
		} else {
			try {
				Charset charset = Charset.forName(name);
				return charset;
			} catch (UnsupportedCharsetException e) {
				log.error(e.getMessage(), e);
				return Charset.defaultCharset();
			}
		}
	}

	protected JsonRestClient(@Nullable Charset responseCharset, @Nullable Charset requestCharset, @NotNull SslConfigProvider settings, String... acceptTypes) {
		this.responseCharset = pickCharset(responseCharset, (Charset)null);
		this.requestCharset = pickCharset(requestCharset, (Charset)null);
		this.settings = settings;
		// Passing no accept types means no Accept header is sent.
		this.acceptTypes = Arrays.asList(acceptTypes);
	}

	public final Object get(@NotNull String url, @Nullable Class returnType) {
		// Returns only the decoded value; the collected headers are dropped.
		return this.fetch(url, returnType).value;
	}

	@NotNull
	public JsonResult fetch(@NotNull String url, @Nullable Class returnType) {
		JsonResult res = this.execute(url, "GET", false, returnType, null);
		return res;
	}

	public final Object post(@NotNull String url, @Nullable Class returnType, @NotNull JSONObject content) {
		return this.execute(url, "POST", true, returnType, content).value;
	}

	public final Object put(@NotNull String url, @Nullable Class returnType, @NotNull JSONObject content) {
		return this.execute(url, "PUT", true, returnType, content).value;
	}

	public final void delete(@NotNull String url) {
		// With a null return type, the reply body is read to the end and thrown away, and no
		// headers are collected.
		this.execute(url, "DELETE", false, null, null);
	}

	@NotNull
	public JsonResult execute(@NotNull String url, @NotNull String method, boolean requiresOutput, @Nullable Class returnType, @Nullable JSONObject content) {
		JsonResult res = this.sendRequest(url, method, requiresOutput, returnType, content);
		return res;
	}

	/**
	 * Called with the status code and the parsed error body before readResponse rethrows the
	 * original IOException; the default does nothing, and an exception thrown by an override
	 * leaves readResponse in its place.
	 */
	protected void onError(int code, JSONObject json) throws ErrorCodeException {
	}

	@NotNull
	private JsonResult sendRequest(@NotNull String url, @NotNull String method, boolean requiresOutput, @Nullable final Class returnType, @Nullable final JSONObject content) {
		JsonResult res = (JsonResult)this.sendWithRetry(url, method, requiresOutput, new RequestSender() {
			@NotNull
			@Override
			public Object send(@NotNull RestResponse response) {
				// One timestamp per attempt names the out, in and err debug files of that attempt
				// alike.
				long currentTimeMillis = System.currentTimeMillis();
				if (content != null) {
					// The body must be written before readResponse opens the input stream, because
					// once the response is read the connection gives no output stream.
					byte[] bytes = content.toJSONString().getBytes(requestCharset);
					JsonRestClient.saveDebugFile(url, bytes, currentTimeMillis, "out");
					FileUtils2.copyStream(new ByteArrayInputStream(bytes), response.openOutputStream());
				}

				return JsonRestClient.this.readResponse(url, response, returnType, currentTimeMillis);
			}
		});
		return res;
	}

	@NotNull
	private Object sendWithRetry(@NotNull String url, @NotNull String method, boolean requiresOutput, RequestSender sender) {
		boolean gzip = gzipProperty.getValue();

		while (true) {
			// A fresh pair of flags and a fresh connection on each attempt keep the state of a
			// failed handshake out of the next try.
			CancelCallback trustCancel = new CancelCallback();
			CancelCallback keyCancel = new CancelCallback();
			HttpURLConnection c = this.openConnection(url);
			// Content-Type is set on every request, including GET and DELETE, which send no body.
			c.setRequestProperty("Content-Type", "application/json");
			HttpConnectionResponse response = new HttpConnectionResponse(this, c, gzip);

			try {
				configureSsl(c, this.settings, url, trustCancel, keyCancel);
				Iterator acceptIterator = this.acceptTypes.iterator();

				while (acceptIterator.hasNext()) {
					String accept = (String)acceptIterator.next();
					c.addRequestProperty("Accept", accept);
				}

				if (gzip) {
					c.addRequestProperty("Accept-Encoding", "gzip");
				}

				// The method and output flag are set before the callback runs, because the
				// connection fixes them once the request goes out.
				c.setRequestMethod(method);
				c.setDoOutput(requiresOutput);
				// The request is sent inside the callback; IOExceptions from writing or reading
				// reach the catch blocks below, and any other exception ends the loop.
				Object res = sender.send(response);
				this.settings.isAllowed(url, (String)null);
				return res;
			} catch (RetryException e) {
				log.debug(e.getMessage());
			} catch (IOException e) {
				log.debug(e.getMessage(), e);

				try {
					// If the subclass declines a retry, handleIoError decides: it throws to end
					// the loop or returns, and returning means another attempt.
					if (!this.shouldRetry(url, response, e)) {
						handleIoError(e, url, this.settings, trustCancel, keyCancel);
					}
				} catch (IOException e1) {
					log.debug(e1.getMessage(), e1);
					handleIoError(e, url, this.settings, trustCancel, keyCancel);
				}
			}
		}
	}

	@NotNull
	@SneakyThrows
	private JsonResult readResponse(@NotNull String url, @NotNull RestResponse response, @Nullable Class returnType, long currentTimeMillis) {
		log.info("Sending request \'" + url + "\'");

		try {
			// Opening the input stream sends the request; an HTTP error status turns up here as
			// IOException and goes to the catch block.
			InputStream inputStream = response.openInputStream();
			Object result = null;
			if (returnType != null) {
				result = this.parseBody(inputStream, returnType, currentTimeMillis, "in", url);
			} else {
				// Without a return type, parseBody is skipped, so this response writes no debug
				// file.
				FileUtils2.copyStream(inputStream, NullOutputStream.INSTANCE);
			}

			Map headers = new HashMap();
			Map allHeaders = response.getHeaders();
			Iterator keyIterator = allHeaders.keySet().iterator();

			// Each header's values are joined with newlines and trimmed; for example, two
			// Set-Cookie values a and b become "a", a newline, then "b".
			while (keyIterator.hasNext()) {
				String key = (String)keyIterator.next();
				List<String> value = (List)allHeaders.get(key);
				StringBuilder sb = new StringBuilder();
				Iterator valueIterator = value.iterator();

				while (valueIterator.hasNext()) {
					String v = (String)valueIterator.next();
					sb.append(v).append("\n");
				}

				headers.put(key, sb.toString().trim());
			}

			// Both streams are closed only on success; the error stream is usually null when the
			// body could be read.
			inputStream.close();
			InputStream error = response.getErrorStream();
			if (error != null) {
				error.close();
			}

			// Headers are returned only together with a return type; otherwise value and headers
			// are both empty.
			if (returnType != null) {
				return new JsonResult(result, headers);
			}

			return new JsonResult((Object)null, new HashMap());
		} catch (IOException e) {
			log.debug(e.getMessage(), e);
			// The subclass decides first; a retry unwinds to sendWithRetry as RetryException.
			if (this.shouldRetry(url, response, e)) {
				throw new RetryException();
			}

			int responseCode = response.getResponseCode();
			// A 401 is rethrown without reading the error body, so onError never sees it.
			if (responseCode == 401) {
				throw e;
			}

			InputStream error = response.getErrorStream();
			if (error == null) {
				throw e;
			}

			JSONObject json = null;

			try {
				// If the error body cannot be parsed as an object, the original exception is
				// rethrown, not the parse error.
				json = (JSONObject)Checks.checkNotNull(this.parseBody(error, JSONObject.class, currentTimeMillis, "err", url));
			} catch (IOException e1) {
				throw e;
			}

			// If onError returns, the error JSON is logged and the original IOException still ends
			// this attempt.
			this.onError(responseCode, json);
			log.error(json.toJSONString());
			throw e;
		}
	}

	@Nullable
	private Object parseBody(InputStream inputStream, @Nullable Class returnType, long start, String type, String url) throws IOException {
		// The whole body is read into memory before decoding, so the raw bytes can be dumped even
		// when parsing fails.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtils2.copyStream(inputStream, out);
		byte[] bytes = out.toByteArray();
		File debugFile = saveDebugFile(url, bytes, start, type);
		// responseCharset is fixed at construction; any charset in the Content-Type header is
		// ignored.
		String jsonString = new String(bytes, this.responseCharset);
		if (log.isDebugEnabled()) {
			log.debug("got following content:\n" + jsonString);
		}

		if (returnType == null) {
			return null;
		} else {
			JSONParser parser = new JSONParser();

			Object rawValue;
			try {
				rawValue = parser.parse(jsonString);
			} catch (ParseException e) {
				if (debugFile != null) {
					// Adds the dump's path to the message, so the failing payload can be found.
					throw new IOException(e.getMessage() + " (debug file: " + debugFile.getPath() + ")", e);
				}

				throw new IOException(e);
			}

			// A top-level value of the wrong type throws IOException from checkedCast.
			return Checks.checkNotNull(convertValue(rawValue, returnType));
		}
	}

	@Nullable
	@SneakyThrows
	private static File saveDebugFile(@NotNull String url, byte[] bytes, long start, String tag) {
		if (debugDir == null) {
			return null;
		} else {
			// Named by timestamp and tag, for example norterex.1700000000000.in.json. If that file
			// exists, a unique temp file is used instead.
			String prefix = "norterex." + start + "." + tag;
			File file = new File(debugDir, prefix + ".json");
			if (file.exists()) {
				file = File.createTempFile(prefix + ".", ".json", new File(debugDir));
			}

			FileOutputStream out = new FileOutputStream(file);
			Throwable primary = null;

			try {
				// Each dump starts with the URL and a newline in UTF-8, followed by the raw body
				// bytes.
				out.write((url + "\n").getBytes(StandardCharsets.UTF_8));
				out.write(bytes);
			} catch (Throwable e) {
				primary = e;
				throw e;
			} finally {
				if (out != null) {
					// A close failure after a write failure is attached as suppressed, so the
					// write error stays the one thrown.
					if (primary != null) {
						try {
							out.close();
						} catch (Throwable closeError) {
							primary.addSuppressed(closeError);
						}
					} else {
						out.close();
					}
				}

			}

			return file;
		}
	}

	// Returns normally when the request should be sent again, otherwise throws.
	@SneakyThrows
	private static void handleIoError(IOException e, String url, SslConfigProvider settings, CancelCallback trustCancel, CancelCallback keyCancel) {
		// A failure that is not SSL is always final. An SSL failure also throws when the provider
		// does not allow it, or when the trust flag is set, which gives JsonCancelledException. It
		// throws as well when the key manager was never consulted. The one case that returns, and
		// so retries, is an allowed SSLException with the trust flag clear and the key flag set.
		if (e instanceof SSLException) {
			if (!settings.isAllowed(url, e.getMessage())) {
				throw e;
			} else if (trustCancel.read()) {
				throw new JsonCancelledException();
			} else if (!keyCancel.read()) {
				throw e;
			}
		} else {
			throw e;
		}
	}

	@Nullable
	private static Object convertValue(@Nullable Object jsonValue, @NotNull Class returnType) {
		// JSON null passes through as null; any other value must already be an instance of
		// returnType, since nothing is converted. Example: json-simple parses 5 as a Long, so
		// asking for Integer.class throws.
		return jsonValue == null ? null : checkedCast(jsonValue, returnType);
	}

	@NotNull
	@SneakyThrows
	private static Object checkedCast(@NotNull Object jsonValue, Class returnType) {
		if (!returnType.isInstance(jsonValue)) {
			throw new IOException("Object \'" + Debug.describe(jsonValue) + "\' has unexpected type (expected: " + returnType.getName() + ").");
		} else {
			return jsonValue;
		}
	}

	/**
	 * Tries each protocol name in order and returns the first context that initializes. A missing
	 * protocol moves on to the next name, a key management failure aborts at once, and if none is
	 * available the last NoSuchAlgorithmException is wrapped in IOException.
	 */
	private static SSLContext createSslContext(KeyManager[] keyManagers, TrustManager[] trustManagers) throws IOException {
		NoSuchAlgorithmException exception = null;
		Iterator protocolIterator = tlsProtocols().iterator();

		while (protocolIterator.hasNext()) {
			String tlsProtocol = (String)protocolIterator.next();

			try {
				SSLContext sslContext = SSLContext.getInstance(tlsProtocol);
				sslContext.init(keyManagers, trustManagers, null);
				return sslContext;
			} catch (NoSuchAlgorithmException e) {
				exception = e;
			} catch (KeyManagementException e) {
				throw new IOException(e.getMessage());
			}
		}

		if (exception != null) {
			throw new IOException(exception);
		} else {
			throw new IOException(new NoSuchAlgorithmException());
		}
	}

	/**
	 * Order matters: TLS is tried first, and SSLv3 only if the platform has no TLS context.
	 */
	private static List tlsProtocols() {
		List res = new ArrayList();
		res.add("TLS");
		res.add("SSLv3");
		return res;
	}
}
