/*
 * Supplies SVNKit with credentials, proxy managers and trust managers, delegating every decision
 * to the session handler. A request through getFirstAuthentication or getNextAuthentication asks
 * the handler for credentials of the requested kind. It remembers the answer per wrapped URL in
 * one of four maps and converts it into an SVNKit authentication object; a null answer cancels the
 * operation. The later acknowledgment looks up the same entry and reports success or the error
 * text back to the handler, so a request must precede its acknowledgment for the same URL and
 * kind. Accepted password and username logins can also record the repository root in a
 * process-wide cache and report it to the handler as a redirect.
 */
package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationProvider;
import org.tmatesoft.svn.core.auth.ISVNProxyManager;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.auth.SVNPasswordAuthentication;
import org.tmatesoft.svn.core.auth.SVNSSHAuthentication;
import org.tmatesoft.svn.core.auth.SVNSSLAuthentication;
import org.tmatesoft.svn.core.auth.SVNUserNameAuthentication;
import org.tmatesoft.svn.core.internal.util.SVNURLUtil;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

class SvnAuthenticationManager implements ISVNAuthenticationManager {
    private final RemoteSessionHandler authUi;
    /**
     * When false, acknowledgments never touch the root cache. The helper session that fetches a
     * root uses false, so its own login does not start another lookup.
     */
    private final boolean cacheRoots;
    /**
     * The four maps hold only the latest credentials per URL. A retry overwrites them, so an
     * acknowledgment always refers to the last answer given.
     */
    private final Map sshCredentials;
    private final Map passwordCredentials;
    private final Map sslCredentials;
    private final Map usernameCredentials;
    /**
     * Shared by every instance and guarded by synchronizing on itself; it maps each registered URL
     * to the repository root fetched for it.
     */
    private static final Map rootUrls = new HashMap();

    public SvnAuthenticationManager(RemoteSessionHandler authUi, boolean cacheRoots) {
        this.authUi = authUi;
        this.cacheRoots = cacheRoots;
        this.sshCredentials = new HashMap();
        this.passwordCredentials = new HashMap();
        this.sslCredentials = new HashMap();
        this.usernameCredentials = new HashMap();
    }

    /**
     * Providers offered by SVNKit are ignored; all credentials come from the session handler.
     */
    public void setAuthenticationProvider(ISVNAuthenticationProvider provider) {
    }

    public ISVNProxyManager getProxyManager(SVNURL url) {
        Diagnostics.getLogger().info("Requesting proxy-manager for " + url);
        // A new manager is built on each call, bound to the requested URL.
        return new ProxyManager(this.authUi, SvnUrl.wrap(url));
    }

    public TrustManager getTrustManager(SVNURL url) {
        Diagnostics.getLogger().info("Requesting trust-manager for " + url);
        return new CertificateTrustManager(SvnUrl.wrap(url), this.authUi);
    }

    public SVNAuthentication getFirstAuthentication(String kind, String realm, SVNURL url) throws SVNException {
        Diagnostics.getLogger().info("Requesting first '" + kind + "' authentication for " + url + " (" + realm + ')');
        // The flag lets the handler tell a first request apart from the retries that
        // getNextAuthentication asks for.
        SVNAuthentication result = this.requestAuthentication(kind, realm, url, true);
        Diagnostics.getLogger().info(" ... authentication is: " + describe(result));
        return result;
    }

    public SVNAuthentication getNextAuthentication(String kind, String realm, SVNURL url) throws SVNException {
        Diagnostics.getLogger().info("Requesting next '" + kind + "' authentication for " + url + " (" + realm + ')');
        SVNAuthentication result = this.requestAuthentication(kind, realm, url, false);
        Diagnostics.getLogger().info(" ... authentication is: " + describe(result));
        return result;
    }

    public void acknowledgeAuthentication(boolean accepted, String kind, String realm, SVNErrorMessage errorMessage, SVNAuthentication authentication) throws SVNException {
        Diagnostics.getLogger().info("Acknowledging '" + kind + "' authentication for " + realm + ": " + accepted);
        // The URL is the one set on the authentication object in requestAuthentication, and it is
        // wrapped the same way to look up the stored credentials.
        SVNURL url = authentication.getURL();
        Diagnostics.requireNotNull(url);
        SvnUrl sgkUrl = SvnUrl.wrap(url);
        Object message;

        if ("svn.ssh".equals(kind)) {
            message = (NamedBase) this.sshCredentials.get(sgkUrl);
            Diagnostics.requireNotNull(message);
            // A null error text tells the handler the credentials were accepted; a rejection
            // passes the server's message instead.
            this.authUi.setCredentials(sgkUrl, realm, (NamedBase) message, accepted ? null : errorMessage.getMessage());
        } else if ("svn.simple".equals(kind)) {
            message = (PasswordCredentials) this.passwordCredentials.get(sgkUrl);
            Diagnostics.requireNotNull(message);
            this.authUi.setPrivateKey(sgkUrl, realm, (PasswordCredentials) message, accepted ? null : errorMessage.getMessage());
            // Only password and username logins register a repository root.
            this.registerRepositoryRoot(url, realm, accepted);
        } else if ("svn.username".equals(kind)) {
            message = (ValueHolder3) this.usernameCredentials.get(sgkUrl);
            Diagnostics.requireNotNull(message);
            this.authUi.setStoredValue(sgkUrl, (ValueHolder3) message, accepted ? null : errorMessage.getMessage());
            this.registerRepositoryRoot(url, realm, accepted);
        } else {
            if (!"svn.ssl.client-passphrase".equals(kind)) {
                // Any other kind raises InternalError, as in requestAuthentication.
                throw new InternalError();
            }

            message = (FileNamePair) this.sslCredentials.get(sgkUrl);
            Diagnostics.requireNotNull(message);
            this.authUi.setClientCertificate(sgkUrl, realm, (FileNamePair) message, accepted ? null : errorMessage.getMessage());
        }
    }

    public void acknowledgeTrustManager(TrustManager manager) {
        Diagnostics.getLogger().info("Acknowledge trust-manager " + manager);
    }

    public boolean isAuthenticationForced() {
        return false;
    }

    public int getReadTimeout(SVNRepository repository) {
        // Defaults to 3600 s, returned as 3,600,000 ms, unless the sgk.read.timeout property is
        // set.
        return timeoutMillis(3600, "read");
    }

    public int getConnectTimeout(SVNRepository repository) {
        // Defaults to 10 s, returned as 10,000 ms, unless the sgk.connect.timeout property is set.
        return timeoutMillis(10, "connect");
    }

    private SVNAuthentication requestAuthentication(String kind, String realm, SVNURL url, boolean firstAttempts) throws SVNException {
        SvnUrl sgkUrl = SvnUrl.wrap(url);
        NamedBase namedBase;

        if ("svn.ssh".equals(kind)) {
            namedBase = this.authUi.getCredentials(sgkUrl, realm, firstAttempts);

            // A null answer from the handler becomes a cancellation, which aborts the operation
            // instead of retrying.
            if (namedBase == null) {
                throw new SVNCancelException();
            } else {
                this.sshCredentials.put(sgkUrl, namedBase);

                // A described name becomes password-style SSH authentication, with the description
                // as the password. A file reference becomes key-file authentication, with its
                // label as the passphrase. In both cases the port comes from the URL and storage
                // is disallowed.
                if (namedBase instanceof NamedWithDescription) {
                    return new SVNSSHAuthentication(namedBase.getName(), ((NamedWithDescription) namedBase).getDescription(), url.getPort(), false, url, false);
                } else if (namedBase instanceof NamedFileRef) {
                    return new SVNSSHAuthentication(namedBase.getName(), ((NamedFileRef) namedBase).getFile(), ((NamedFileRef) namedBase).getLabel(), url.getPort(), false, url, false);
                } else {
                    throw new InternalError();
                }
            }
        } else if ("svn.simple".equals(kind)) {
            PasswordCredentials privateKey = this.authUi.getPrivateKey(sgkUrl, realm, firstAttempts);

            if (privateKey == null) {
                throw new SVNCancelException();
            } else {
                this.passwordCredentials.put(sgkUrl, privateKey);
                return new SVNPasswordAuthentication(privateKey.getUsername(), privateKey.getPassword(), false, url, false);
            }
        } else if ("svn.username".equals(kind)) {
            ValueHolder3 valueHolder = this.authUi.getStoredValue(sgkUrl, firstAttempts);

            if (valueHolder == null) {
                throw new SVNCancelException();
            } else {
                this.usernameCredentials.put(sgkUrl, valueHolder);
                return new SVNUserNameAuthentication(valueHolder.getValue(), false, url, false);
            }
        } else if ("svn.ssl.client-passphrase".equals(kind)) {
            FileNamePair clientCertificate = this.authUi.getClientCertificate(sgkUrl, realm, firstAttempts);

            if (clientCertificate == null) {
                throw new SVNCancelException();
            } else {
                this.sslCredentials.put(sgkUrl, clientCertificate);
                // The pair's file is the client certificate, and its name is passed as the
                // certificate password.
                return new SVNSSLAuthentication(clientCertificate.getFile(), clientCertificate.getName(), false, url, false);
            }
        } else {
            // Kinds other than the four handled above raise InternalError.
            throw new InternalError();
        }
    }

    private void registerRepositoryRoot(SVNURL commonUrl, String realm, boolean accepted) throws SVNException {
        // Skipped for rejected logins and for managers created without root caching.
        if (accepted && this.cacheRoots) {
            SVNURL foundRoot;

            synchronized (rootUrls) {
                Iterator iterator = rootUrls.values().iterator();

                while (iterator.hasNext()) {
                    SVNURL cachedRoot = (SVNURL) iterator.next();

                    // Returns early, reporting no redirect, when the URL equals a cached root or
                    // lies below one. For example, a cached root ending in /repo and a URL ending
                    // in /repo/trunk give the non-empty relative path trunk.
                    if (SVNURLUtil.getRelativeURL(cachedRoot, commonUrl, true).length() > 0 || cachedRoot.equals(commonUrl)) {
                        return;
                    }
                }

                // The root is fetched over the network while the lock is held, so concurrent
                // registrations wait; the handler is told afterwards, outside the lock.
                foundRoot = this.fetchRepositoryRoot(commonUrl);
                rootUrls.put(commonUrl, foundRoot);
            }

            this.authUi.setRedirect(SvnUrl.wrap(commonUrl), realm, SvnUrl.wrap(foundRoot));
        }
    }

    @NotNull
    private SVNURL fetchRepositoryRoot(@NotNull SVNURL commonUrl) throws SVNException {
        SVNRepository repository = SVNRepositoryFactory.create(commonUrl);

        SVNURL repositoryRoot;
        try {
            // A separate manager with root caching off authenticates this helper session, so its
            // acknowledgment cannot recurse into registerRepositoryRoot.
            repository.setAuthenticationManager(new SvnAuthenticationManager(this.authUi, false));
            // true makes SVNKit contact the server for the root.
            repositoryRoot = repository.getRepositoryRoot(true);
        } finally {
            // Closed in finally, so the connection is released even when the lookup throws.
            repository.closeSession();
        }

        return repositoryRoot;
    }

    private static int timeoutMillis(int fallbackSeconds, String kind) {
        String field = "sgk." + kind + ".timeout";
        // The property value is read as seconds; for example, sgk.connect.timeout=30 yields 30000
        // ms.
        String rawValue = System.getProperty(field, String.valueOf(fallbackSeconds));

        if (rawValue == null) {
            return fallbackSeconds * 1000;
        } else {
            try {
                int seconds = Integer.parseInt(rawValue);
                return seconds * 1000;
            } catch (NumberFormatException nfex) {
                // A value that is not an integer falls back to the default instead of failing.
                return fallbackSeconds * 1000;
            }
        }
    }

    /**
     * Builds a one-line log summary in which secrets appear only as <set> or <unset>, never as
     * their values.
     */
    private static String describe(SVNAuthentication auth) {
        if (auth == null) {
            return "NULL";
        } else {
            StringBuilder info = new StringBuilder();
            info.append("kind=" + auth.getKind());
            info.append(";");
            info.append("url=" + auth.getURL());
            info.append(";");
            info.append("user=" + auth.getUserName());
            String password;

            if (auth instanceof SVNPasswordAuthentication) {
                SVNPasswordAuthentication passwordAuth = (SVNPasswordAuthentication) auth;
                info.append(";");
                password = passwordAuth.getPassword();
                // Blank or whitespace-only passwords count as unset.
                info.append("password=" + (password != null && password.trim().length() > 0 ? "<set>" : "<unset>"));
            } else if (auth instanceof SVNSSHAuthentication) {
                SVNSSHAuthentication sshAuth = (SVNSSHAuthentication) auth;
                int portNumber = sshAuth.getPortNumber();
                info.append(";");
                info.append("port=" + portNumber);
                password = sshAuth.getPassword();
                info.append(";");
                info.append("password=" + (password != null && password.trim().length() > 0 ? "<set>" : "<unset>"));
                String passphrase = sshAuth.getPassphrase();
                info.append(";");
                info.append("passphrase=" + (passphrase != null && passphrase.trim().length() > 0 ? "<set>" : "<unset>"));
                File privateKeyFile = sshAuth.getPrivateKeyFile();
                info.append(";");
                // A key file counts as set only if it exists as a regular file.
                info.append("privateKeyFile=" + (privateKeyFile != null && privateKeyFile.isFile() ? "<set>" : "<unset>"));
            } else if (auth instanceof SVNSSLAuthentication) {
                SVNSSLAuthentication sslAuth = (SVNSSLAuthentication) auth;
                String sslKind = sslAuth.getSSLKind();
                info.append(";");
                info.append("sslKind=" + sslKind);
                String alias = sslAuth.getAlias();
                info.append(";");
                info.append("alias=" + alias);
                password = sslAuth.getPassword();
                info.append(";");
                info.append("password=" + (password != null && password.trim().length() > 0 ? "<set>" : "<unset>"));
                File file = sslAuth.getCertificateFile();
                info.append(";");
                info.append("certificateFile=" + (file != null && file.isFile() ? "<set>" : "<unset>"));
            }

            return info.toString();
        }
    }
}
