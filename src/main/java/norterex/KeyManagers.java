package norterex;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads the client-certificate key manager the hosting clients (GitHub, GitLab) pass on to their
 * SSL connections.
 */
public final class KeyManagers {
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.hosting.ssl");

	private KeyManagers() {
	}

	/**
	 * Reads the PKCS#12 certificate file with its passphrase. A certificate that cannot be read or
	 * decrypted is logged and left out, so the connection goes on without a client certificate.
	 */
	@Nullable
	public static X509KeyManager createKeyManager(@NotNull File certificateFile, @Nullable String passphrase) {
		try {
			return CompositeKeyManager.loadPkcs12(certificateFile, passphrase);
		}
		catch (IOException e) {
			LOG.warn("Could not load client certificate " + certificateFile, e);
			return null;
		}
	}
}
