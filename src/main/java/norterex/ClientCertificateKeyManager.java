/*
 * Supplies the TLS client certificate and private key for bug tracker connections from the PKCS#12
 * file named in the session's BugtrackerSslCertificate. chooseClientAlias, getCertificateChain and
 * getPrivateKey each call loadKeyStore, which loads the key pair on first need and caches it in
 * two fields. When loading fails in chooseClientAlias the cancel callback is set and no alias is
 * chosen. Aliases passed in are ignored: the one handed back is the public key's algorithm name,
 * and the chain holds a single certificate.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClientCertificateKeyManager implements X509KeyManager {
    private static final Logger2 log = LoggerFactory.getLogger("sc.vcs.bugtracker");

    private final BugtrackerAuthentication context;
    private final CancelCallback cancelHandler;
    private PrivateKey privateKey;
    private Certificate certificate;

    public ClientCertificateKeyManager(@NotNull BugtrackerAuthentication context,
                                       CancelCallback cancelHandler) {
        this.context = context;
        this.cancelHandler = cancelHandler;
    }

    @Override
    public String[] getClientAliases(String s, Principal[] principals) {
        // Always empty; the key is offered only through chooseClientAlias.
        return new String[0];
    }

    @Override
    public @Nullable String chooseClientAlias(String[] strings, Principal[] principals, Socket socket) {
        if (!loadKeyStore()) {
            // Marking cancel lets the connecting code tell a missing or unreadable certificate
            // apart from other failures.
            cancelHandler.set(true);
            return null;
        }
        // The alias is the key's algorithm name, for example "RSA"; getCertificateChain and
        // getPrivateKey ignore the alias they receive.
        return certificate.getPublicKey().getAlgorithm();
    }

    @Override
    public String[] getServerAliases(String s, Principal[] principals) {
        return new String[0];
    }

    @Override
    public @Nullable String chooseServerAlias(String s, Principal[] principals, Socket socket) {
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        if (!loadKeyStore())
            return new X509Certificate[0];
        // Only the leaf certificate is sent; no intermediate certificates are added.
        return new X509Certificate[] { (X509Certificate) certificate };
    }

    @Override
    public @Nullable PrivateKey getPrivateKey(String alias) {
        if (!loadKeyStore())
            return null;

        return privateKey;
    }

    private boolean loadKeyStore() {
        // Once both are cached the file is not read again, even if the session's certificate
        // changes later.
        if (certificate != null && privateKey != null)
            return true;

        BugtrackerSslCertificate sslCertificate = context.getSession();
        if (sslCertificate == null)
            return false;

        CredentialStore passphrase = sslCertificate.getPassphrase();

        // A disabled passphrase store yields no key without the file being opened.
        if (!passphrase.isEnabled())
            return false;

        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            String password = passphrase.getPassword();

            File file = sslCertificate.getFile();
            char[] passwordChars = password.toCharArray();
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                keyStore.load(fileInputStream, passwordChars);
            }

            // Both key and certificate come from the first alias; each aliases() call returns a
            // fresh enumeration, so both lines read the same first entry, and the store password
            // also unlocks the key.
            privateKey = (PrivateKey) keyStore.getKey(keyStore.aliases().nextElement(), passwordChars);
            certificate = keyStore.getCertificate(keyStore.aliases().nextElement());
        }
        catch (GeneralSecurityException e) {
            // Failures are logged and reported as false; if the certificate was not set the cache
            // check fails again, so the next call retries the load.
            log.error(e.getMessage(), e);
            return false;
        }
        catch (IOException e) {
            log.error(e.getMessage(), e);
            return false;
        }

        return true;
    }
}
