/*
 * Pins the server certificate chain of an HTTPS connection to a comma-separated list of SHA
 * fingerprints read from a string property. installOn parses the property into a pin list, wraps
 * this trust manager in an SSL context and sets that context's socket factory on the connection.
 * During the handshake, checkServerTrusted compares each certificate's fingerprint with the pin at
 * the same index, where "*" matches any certificate. Certificates past the last pin are not
 * checked. Client chains are only logged and are accepted.
 */
package norterex;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.miratra.q.core.prop.StringProperty;

import org.jetbrains.annotations.NotNull;

public class CertificatePinningTrustManager implements X509TrustManager {

	private static final Logger2 log = LoggerFactory.getLogger("q.https");
	private static final StringProperty pinSetting = new HttpsTrustedFingerprints();

	/**
	 * Expected fingerprints indexed by chain position, where index 0 is the first certificate of
	 * the chain; entries are trimmed and may be "*" or empty.
	 */
	private final List pins;

	// ===========
	// = Factory =
	// ===========

	public static void installOn(@NotNull HttpsURLConnection connection) throws IOException {
		// A null or blank setting leaves the connection with its existing socket factory, so no
		// pinning takes place.
		String s = TextUtils.trimToNull(pinSetting.getValue());
		if (s == null) {
			// disabled => don't install
			return;
		}

		// A new trust manager is built on each call, so a changed setting takes effect on the next
		// connection.
		TrustManager tm = new CertificatePinningTrustManager(s);
		SSLContext ctx = createSslContext(new KeyManager[0], new TrustManager[] {
				tm
		});

		// install for connection
		SSLSocketFactory factory = ctx.getSocketFactory();
		connection.setSSLSocketFactory(factory);
	}

	// ================
	// = Construction =
	// ================

	private CertificatePinningTrustManager(@NotNull String pinString) {
		pins = new ArrayList();

		// split drops trailing empty tokens, so "AA:BB," yields only one token; the check below
		// restores the empty last pin.
		String[] tokens = pinString.split(",");
		for (String t : tokens) {
			t = TextUtils.trimToEmpty(t);
			pins.add(t);
		}

		// special case "<pin>,"
		// => split fails
		// => add empty token
		if (pinString.endsWith(",")) {
			pins.add("");
		}
	}

	// ===================
	// = X509TrustManger =
	// ===================

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String s) throws CertificateException {
		log.debug("checkClientTrusted: s=" + s);
		// Describing each certificate computes its fingerprint, so a digest failure here already
		// rejects the chain before any pin is compared.
		logCertificates(chain);

		// accept all clients
		log.debug(" => trusted");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String s) throws CertificateException {
		log.debug("checkServerTrusted s=" + s);
		logCertificates(chain);

		if (chain.length == 0) {
			throw new CertificateException("No certificates to check");
		}
		// The chain may be exactly one certificate shorter than the pin list only when the last
		// pin is empty; e.g. pins [A, ""] accept a one-certificate chain matching A, while pins
		// [A, B] reject it.
		if (chain.length < pins.size()) {
			// special case where chain is allowed to be shorter
			// if last pin is ignored
			String lastPin = (String) pins.get(pins.size() - 1);
			if (chain.length < pins.size() - 1 || lastPin.length() >= 1) {
				throw new CertificateException("Certificate chain is too short");
			}
		}

		// check against each trusted pin
		int untrusted = -1;
		for (int i = 0; i < chain.length; i++) {
			X509Certificate cert = chain[i];
			String pin = fingerprint(cert, "SHA");

			// Extra certificates are accepted unchecked: with pins [A] and a three-certificate
			// chain, only certificate #0 is compared.
			if (i >= pins.size()) {
				// chain is longer than pins
				// => accept rest of chain
				break;
			}

			String trustedPin = (String) pins.get(i);
			boolean wildcard = "*".equals(trustedPin);
			// A hex fingerprint is never empty, so an empty pin fails whenever the chain reaches
			// its position.
			boolean trusted = Objects.equals(pin, trustedPin) || wildcard;
			if (!trusted) {
				untrusted = i;
				break;
			}

			String msg = describeCertificate(i, cert);
			log.debug(" => " + msg + " trusted" + (wildcard ? " by wildcard" : ""));
		}

		if (untrusted < 0) {
			// all good
			return;
		}

		// not trusted
		log.info(" => certificate #" + untrusted + " not trusted");
		// The exception message lists every certificate of the chain with its subject and
		// fingerprint, not only the one that failed.
		StringBuilder sb = new StringBuilder();
		sb.append("Certificate #");
		sb.append(untrusted);
		sb.append(" is not trusted.");
		sb.append("\n\n");
		sb.append("Certificate chain:");
		sb.append("\n");
		for (int i = 0; i < chain.length; i++) {
			X509Certificate cert = chain[i];

			String desc = describeCertificate(i, cert);
			sb.append(desc);
			sb.append("\n");
		}

		String msg = sb.toString();
		throw new CertificateException(msg);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		log.debug("getAcceptedIssuers");

		// No issuers are advertised; acceptance is decided entirely by the pin comparison in
		// checkServerTrusted.
		X509Certificate[] issuers = new X509Certificate[0];

		log.debug(" => " + Arrays.toString(issuers));
		return issuers;
	}

	// ===========
	// = Helpers =
	// ===========

	private static SSLContext createSslContext(KeyManager[] keyManagers, TrustManager[] trustManagers) throws IOException {
		// Keeps the last unsupported-protocol error so it can be reported if no protocol in the
		// list can be created.
		NoSuchAlgorithmException nsae = null;
		List protocols = tlsProtocols();
		for (String protocol : (List<String>) protocols) {
			SSLContext caller;
			try {
				// try different protocols
				caller = SSLContext.getInstance(protocol);
				caller.init(keyManagers, // our key manager
						trustManagers, //
						null // use default random number generator
				);

				// accept first
				return caller;
			} catch (NoSuchAlgorithmException e) {
				// try next
				nsae = e;
			} catch (KeyManagementException e) {
				// A failure in init ends the search at once instead of trying the next protocol;
				// only the message is carried over.
				throw new IOException(e.getMessage());
			}
		}

		if (nsae != null) {
			throw new IOException(nsae);
		} else {
			// Reached only when the protocol list is empty.
			throw new IOException(new NoSuchAlgorithmException());
		}
	}

	/**
	 * Protocol names in the order createSslContext tries them; the first one the runtime supports
	 * is used.
	 */
	private static List tlsProtocols() {
		List protocols = new ArrayList();
		protocols.add("TLS");
		protocols.add("SSLv3");
		return protocols;
	}

	private static void logCertificates(X509Certificate[] chain) throws CertificateException {
		for (int i = 0; i < chain.length; i++) {
			X509Certificate cert = chain[i];
			String desc = describeCertificate(i, cert);
			log.debug(desc);
		}
	}

	private static @NotNull String describeCertificate(int num, X509Certificate cert) throws CertificateException {
		// Logs and errors show the same fingerprint string that the pins are compared against.
		String pin = fingerprint(cert, "SHA");
		Principal subject = cert.getSubjectDN();
		String desc = "  certificate #" + num + ": " + subject + " [" + pin + "]";
		return desc;
	}

	private static String fingerprint(X509Certificate cert, String algorithm) throws CertificateException {
		// The digest covers the certificate's full encoding, so a pin identifies the whole
		// certificate, not only its key.
		byte[] encoded = cert.getEncoded();

		MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new CertificateException("Can't create " + algorithm + "-digest!");
		}
		byte[] digest = md.digest(encoded);

		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			byte b = digest[i];
			appendHexByte(b, hex);
			// Bytes are joined with ':' and no trailing separator, e.g. bytes 0x0A,0xFF give
			// "0A:FF"; since the comparison is exact, pins must use upper-case hex in this form.
			if (i < digest.length - 1) {
				hex.append(":");
			}
		}
		String pin = hex.toString();
		return pin;
	}

	private static void appendHexByte(byte b, StringBuffer buffer) {
		char[] hexChars = {
				'0',
				'1',
				'2',
				'3',
				'4',
				'5',
				'6',
				'7',
				'8',
				'9',
				'A',
				'B',
				'C',
				'D',
				'E',
				'F'
		};

		// Masking works on the byte widened to int, so a negative byte such as 0xFF still gives hi
		// 15 and lo 15, i.e. "FF".
		int hi = (b & 0xF0) >> 4;
		int lo = (b & 0x0F) >> 0;

		char hic = hexChars[hi];
		buffer.append(hic);

		char loc = hexChars[lo];
		buffer.append(loc);
	}
}
