/*
 * Answers SVNKit authentication callbacks for proxy settings, SSH logins, HTTP passwords, server
 * certificate trust and client certificates. The SSH, HTTP and client certificate getters reuse a
 * stored EntryRegistry entry on the first attempt when its secret is available. Otherwise they
 * prompt through a DialogTask if a UI context exists, and return a handle recorded in a per-kind
 * map. The matching setter takes that handle back and marks the stored entry accepted or trusted
 * depending on the error message. It also keeps or clears that message per realm, so the next
 * prompt for the realm can show why the last attempt failed.
 */
package norterex;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import com.miratra.dvcs.transport.ssh.SshCredentials;
import com.miratra.dvcs.transport.ssh.SshCredentialsDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNHostOptionsProvider;
import org.tmatesoft.svn.core.internal.wc.ISVNHostOptions;
import org.tmatesoft.svn.core.io.ISVNTunnelProvider;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public final class SvnAuthenticationProvider implements RemoteSessionHandler {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.svn.authentication");

    /**
     * The system property svn.localUsername wins, then svn.local-username, then
     * SystemProps.userName. getStoredValue falls back to this when the URL carries no user info.
     */
    private static final String localUsername = SystemProps.getStringProperty(
            "svn.localUsername", SystemProps.getStringProperty("svn.local-username", SystemProps.userName));

    /**
     * Handle-to-entry maps, filled by toHttpHandle, toSslHandle and toSshHandle. The matching
     * setter removes the handle, so each handle is acknowledged at most once.
     */
    private final Map credentialsByHandle = new HashMap<>();
    private final Map sslCredentialsByHandle = new HashMap<>();
    private final Map sshConnectionsByHandle = new HashMap<>();

    /**
     * Last failure message per realm. The setters write it, and the getters remove it when they
     * open a prompt, so each message is shown once.
     */
    private final Map httpFailureMessages = new HashMap<>();
    private final Map sslFailureMessages = new HashMap<>();
    private final Map sshFailureMessages = new HashMap<>();

    /**
     * Package-visible so the dialog tasks can pass the store, parent and UI context into the
     * dialogs they create.
     */
    final EntryRegistry credentialStore;
    final Hunk parent;

    private final com.miratra.dvcs.transport.ssh.SshSettings sshSettings;
    private final HttpProxySettings proxySettings;

    final DialogParent uiContext;

    private final DefaultSVNHostOptionsProvider hostOptionsProvider;

    public SvnAuthenticationProvider(@NotNull EntryRegistry credentialStore, @Nullable Hunk parent,
                                     @NotNull com.miratra.dvcs.transport.ssh.SshSettings sshSettings,
                                     @NotNull HttpProxySettings proxySettings,
                                     @Nullable DialogParent uiContext) {
        if(credentialStore == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        if(sshSettings == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        if(proxySettings == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));

        this.credentialStore = credentialStore;
        this.parent = parent;
        this.sshSettings = sshSettings;
        this.proxySettings = proxySettings;
        this.uiContext = uiContext;

        hostOptionsProvider = new DefaultSVNHostOptionsProvider();
    }

    /**
     * Returns the proxy host. A host configured in SVNKit's per-host options for this URL wins;
     * otherwise the active host from proxySettings is used, which may be null.
     */
    @Override
	public @Nullable String getUsername(SvnUrl url) {
		final ISVNHostOptions hostOptions = hostOptionsProvider.getHostOptions(url.getSvnUrl());
		final String proxyHost = (hostOptions != null ? hostOptions.getProxyHost() : null);
		return proxyHost != null ? proxyHost :
				proxySettings.getActiveProxyHost();
	}

    @Override
	public int getRetryCount(SvnUrl url) {
		try {
			final ISVNHostOptions hostOptions = hostOptionsProvider.getHostOptions(url.getSvnUrl());
			if(hostOptions != null && hostOptions.getProxyHost() != null)
				return Integer.parseInt(hostOptions.getProxyPort());
		} catch(NumberFormatException ex) {
			return 0;
		}

		return proxySettings.getProxyPort();
	}

    @Override
	public @Nullable String getRealm(SvnUrl url) {
		final ISVNHostOptions hostOptions = hostOptionsProvider.getHostOptions(url.getSvnUrl());
		return hostOptions != null && hostOptions.getProxyHost() != null ? hostOptions.getProxyUserName()
				: proxySettings.getActiveProxyUser();
	}

    @Override
	public @Nullable String getPassword(SvnUrl url) {
		final ISVNHostOptions hostOptions = hostOptionsProvider.getHostOptions(url.getSvnUrl());
		return hostOptions != null && hostOptions.getProxyHost() != null ? hostOptions.getProxyPassword(): null;
	}

    @Override
	public void setUsername(SvnUrl url, String username) {
	}

    @Override
    public @Nullable NamedBase getCredentials(SvnUrl url, String realm, boolean first) {
        // checkNoSwtThread rejects calls made on the SWT thread, because this method can go on to
        // open a dialog.
        UiThread.checkNoSwtThread();

        // Stored SSH credentials are looked up by the URL's user name and host, not by realm.
        final SshCredentials sshCredentials = credentialStore.findCredential(url.getUserName(), url.getHost());

        // On the first attempt, an accepted entry is returned without a prompt if its secret is
        // available: the key passphrase when a private key is set, otherwise the password. On
        // later attempts the user is prompted whenever a UI context exists.
        if (first && sshCredentials != null && sshCredentials.isAccepted()) {
            final KeyFileCredential privateKey = sshCredentials.getPrivateKey();
            if (privateKey != null) {
                final CredentialStore secureString = privateKey.getPassphrase();
                if (secureString.isEnabled() || secureString.hasPassword(parent)) {
                    return toSshHandle(sshCredentials);
                }
            }
            else {
                final CredentialStore secureString = sshCredentials.getPassword();
                if (secureString.isEnabled() || secureString.hasPassword(parent)) {
                    return toSshHandle(sshCredentials);
                }
            }
        }

        // Without a UI context nothing can be prompted, so SVNKit gets null.
        if (uiContext == null) {
            return null;
        }

        // The dialog is prefilled with the stored user name, otherwise the one in the URL. remove
        // consumes the realm's last failure message.
        final String suggestedUserName = sshCredentials != null ? sshCredentials.getUserName() : url.getUserName();
        final String errorMessage = (String)sshFailureMessages.remove(realm);
        final SshCredentialsDialog dialog = (SshCredentialsDialog)new SshLoginTask(this, url, suggestedUserName, errorMessage, sshCredentials).getConfirmedDialog();
        // When no dialog comes back, null is returned and nothing is stored.
        if (dialog == null) {
            return null;
        }

        final SshCredentials credentials = dialog.getCredentials();
        // New credentials are marked accepted before they are stored. The next first attempt can
        // then reuse them without a prompt until setCredentials reports an error.
        credentials.setAccepted(true);
        credentialStore.storeCredential(credentials);

        return toSshHandle(credentials);
    }

    @Override
    public void setCredentials(SvnUrl url, String realm, NamedBase credential, String errorMessage) {
        // The handle must come from toSshHandle on this instance; an unknown one fails
        // checkNotNull. Accepted is true exactly when errorMessage is null, and the message is
        // kept per realm for the next prompt.
        final SshCredentials sshCredentials = (SshCredentials)sshConnectionsByHandle.remove(credential);
        Assertions.checkNotNull(sshCredentials);
        sshCredentials.setAccepted(errorMessage == null);
        if (errorMessage == null) {
            sshFailureMessages.remove(realm);
        }
        else {
            sshFailureMessages.put(realm, errorMessage);
        }
    }

    @Override
    public @Nullable PasswordCredentials getPrivateKey(SvnUrl url, String realm, boolean first) {
        // HTTP login entries are keyed by realm. An entry still keyed by the URL string is added
        // again under the realm through copyWithRealm, and the URL entry is removed, so later
        // lookups by realm find it.
        SvnPasswordCredential existingCredential = credentialStore.getEntry(realm);
        if (existingCredential == null) {
            existingCredential = credentialStore.getEntry(url.toString());
            if (existingCredential != null) {
                credentialStore.removeEntry(url.toString());
                credentialStore.addEntry(SvnPasswordCredential.copyWithRealm(realm, existingCredential));
            }
        }

        // On the first attempt, an accepted entry whose password is enabled or available through
        // hasPassword(parent) is handed out without a prompt.
        if (first && existingCredential != null && existingCredential.isAccepted()) {
            if (log.isDebugEnabled()) {
                log.debug("Valid credential found for url=" + url + ";realm=" + realm);
            }

            final CredentialStore secureString = existingCredential.getPassword();
            if (secureString.isEnabled() || secureString.hasPassword(parent)) {
                return toHttpHandle(existingCredential);
            }
        }

        // Logs why no stored credential was used. A retry with a known but unstored password logs,
        // for example, realm=R;first=false;accepted=true;passwordKnown=true;passwordStored=false;
        if (log.isDebugEnabled()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("realm=").append(realm).append(";");
            sb.append("first=").append(first).append(";");

            if (existingCredential == null) {
                sb.append("existingCredential=null");
            }
            else {
                sb.append("accepted=").append(existingCredential.isAccepted()).append(";");
                sb.append("passwordKnown=");
                final CredentialStore secureString = existingCredential.getPassword();
                sb.append(secureString.isEnabled()).append(";");
                sb.append("passwordStored=").append(secureString.isLocked()).append(";");
            }

            log.debug(sb.toString());
        }

        if (uiContext == null) {
            return null;
        }

        // Consumes the realm's last failure so the login dialog shows it once. When no dialog
        // comes back, null is returned and nothing is stored.
        final String errorMessage = (String)httpFailureMessages.remove(realm);
        final SvnLoginDialog dialog = (SvnLoginDialog)new CredentialPromptTask(this, url, errorMessage, realm, existingCredential).getConfirmedDialog();
        if (dialog == null) {
            return null;
        }

        final SvnPasswordCredential credentials = dialog.getCredentials();
        // The credential is marked accepted and added to the store. setPrivateKey later clears the
        // flag if SVNKit reports a failure.
        credentials.setAccepted(true);
        credentialStore.addEntry(credentials);

        return toHttpHandle(credentials);
    }

    @Override
    public void setPrivateKey(SvnUrl url, String realm, PasswordCredentials credential, String errorMessage) {
        if (log.isDebugEnabled()) {
            log.debug("Acknowledge url=" + url + ";realm=" + realm + ";errorMessage=" + errorMessage);
        }

        // Unknown handles are logged and ignored, and no failure message is recorded for them.
        final SvnPasswordCredential svnPasswordCredential = (SvnPasswordCredential)credentialsByHandle.remove(credential);

        if (svnPasswordCredential == null) {
            log.error("No credentials for " + url + " mapped.");
            return;
        }

        svnPasswordCredential.setAccepted(errorMessage == null);
        if (errorMessage == null) {
            httpFailureMessages.remove(realm);
        }
        else {
            httpFailureMessages.put(realm, errorMessage);
        }
    }

    @Override
	public @Nullable ValueHolder3 getStoredValue(SvnUrl url, boolean first) {
		// Returns the URL's user info, otherwise localUsername, so every call returns the same
		// value for a given URL.
		return new ValueHolder3(url.getUserInfo() != null ? url.getUserInfo() : localUsername);
	}

    @Override
	public void setStoredValue(SvnUrl url, ValueHolder3 svnUserInfo, String errorMessage) {
	}

    @Override
    public boolean acceptServerCertificate(SvnUrl url, String realm, X509Certificate[] certificates, String errorMessage) {
        // Only the first certificate of the chain is fingerprinted, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        final CertificateCredentials currentFingerprint = CertificateCredentials.fromCertificate(realm, certificates[0]);

        CertificateCredentials existingFingerprint = credentialStore.getDirEntry(realm);
        // An entry still keyed by URL that matches the current fingerprint is removed, and the
        // current fingerprint is stored in its place.
        if (existingFingerprint == null) {
            // A URL-keyed entry with a different fingerprint stays in place and still counts as
            // existing, so the prompt below shows the changed-fingerprint warning.
            existingFingerprint = credentialStore.getDirEntry(url.toString());
            if (existingFingerprint != null && CertificateCredentials.hasSameFingerprints(currentFingerprint, existingFingerprint)) {
                credentialStore.removeDirEntry(url.toString());
                credentialStore.addDirEntry(currentFingerprint);
            }
        }

        // A matching fingerprint is trusted without a prompt.
        if (existingFingerprint != null && CertificateCredentials.hasSameFingerprints(currentFingerprint, existingFingerprint)) {
            return true;
        }

        if (uiContext == null) {
            return false;
        }

        // The stored fingerprint, possibly null, comes before the URL, and the received one comes
        // last. The task uses null to choose the first-contact text.
        final CertificateFingerprintTask certificateFingerprintTask = new CertificateFingerprintTask(this,
                existingFingerprint, url, currentFingerprint);
        if (!certificateFingerprintTask.wasConfirmed()) {
            return false;
        }

        // Only a confirmed fingerprint is stored. A declined one, or a missing UI context, leaves
        // the store untouched, so the next connection asks again.
        credentialStore.addDirEntry(currentFingerprint);

        return true;
    }

    @Override
    public @Nullable FileNamePair getClientCertificate(SvnUrl url, String realm, boolean first) {
        // Client certificate entries follow the same realm migration as password entries, using
        // file entries and PrivateKeyCredentials.copyWithRealm.
        PrivateKeyCredentials existingCredential = credentialStore.getFileEntry(realm);
        if (existingCredential == null) {
            existingCredential = credentialStore.getFileEntry(url.toString());
            if (existingCredential != null) {
                credentialStore.removeFileEntry(url.toString());
                credentialStore.addFileEntry(PrivateKeyCredentials.copyWithRealm(realm, existingCredential));
            }
        }

        // Reused without a prompt only on the first attempt, and only for a trusted entry with a
        // private key whose passphrase is available. An entry without a key always leads to the
        // dialog when a UI context exists.
        if (first && existingCredential != null && existingCredential.isTrusted()) {
            final KeyFileCredential privateKey = existingCredential.getPrivateKey();
            if (privateKey != null) {
                final CredentialStore secureString = privateKey.getPassphrase();
                if (secureString.isEnabled() || secureString.hasPassword(parent)) {
                    return toSslHandle(existingCredential);
                }
            }
        }

        if (uiContext == null) {
            return null;
        }

        // Consumes the realm's last failure message. When no dialog comes back, null is returned
        // and nothing is stored.
        final String errorMessage = (String)sslFailureMessages.remove(realm);
        final ClientCertificateDialog2 dialog = (ClientCertificateDialog2)new ClientCertificateDialogTask(this, url, errorMessage, realm,
                existingCredential).getConfirmedDialog();
        if (dialog == null) {
            return null;
        }

        final PrivateKeyCredentials credentials = dialog.getCredential();
        // The dialog's credential is marked trusted, added to the store, and turned into a handle.
        // setClientCertificate clears the trust again on failure.
        credentials.setTrusted(true);
        credentialStore.addFileEntry(credentials);

        return toSslHandle(credentials);
    }

    @Override
    public void setClientCertificate(SvnUrl url, String realm, FileNamePair certificate, String errorMessage) {
        // An unknown handle is accepted only together with an error message, which
        // Assertions.check enforces. The message is still stored for the realm's next prompt.
        final PrivateKeyCredentials credentials = (PrivateKeyCredentials)sslCredentialsByHandle.remove(certificate);
        if (credentials == null) {
            Assertions.check(errorMessage != null);
            sslFailureMessages.put(realm, errorMessage);
            return;
        }

        Assertions.checkNotNull(credentials);
        // Trusted exactly when SVNKit reported no error.
        credentials.setTrusted(errorMessage == null);
        if (errorMessage == null) {
            sslFailureMessages.remove(realm);
        }
        else {
            sslFailureMessages.put(realm, errorMessage);
        }
    }

    @Override
	public void setRedirect(SvnUrl sourceUrl, String realm, SvnUrl redirectedUrl) {
	}

    @Override
	public ISVNTunnelProvider getTunnelProvider() {
		// With the own-SSH-client setting on, null is returned. Otherwise SVNKit's read-only
		// default options are returned as the tunnel provider.
		return sshSettings.getUseOwnSshClient() ? null: SVNWCUtil.createDefaultOptions(true);
	}

    /**
     * Builds the handle SVNKit sees, with the plain password read from the store. The handle is
     * mapped to the stored entry so setPrivateKey can update that entry.
     */
    private PasswordCredentials toHttpHandle(SvnPasswordCredential svnPasswordCredential) {
        final PasswordCredentials credentials = new PasswordCredentials(svnPasswordCredential.getUsername(), svnPasswordCredential.getPassword().getPassword());
        credentialsByHandle.put(credentials, svnPasswordCredential);
        return credentials;
    }

    /**
     * Callers reach this only with a private key set. The handle carries the key file and its
     * plain passphrase and is mapped back for setClientCertificate.
     */
    private FileNamePair toSslHandle(PrivateKeyCredentials certificateCredentials) {
        final KeyFileCredential privateKey = certificateCredentials.getPrivateKey();
        final File value = privateKey.getValue();
        final String password = privateKey.getPassphrase().getPassword();
        final FileNamePair namedFileRef = new FileNamePair(value, password);
        sslCredentialsByHandle.put(namedFileRef, certificateCredentials);
        return namedFileRef;
    }

	/**
	 * A key-based entry becomes a NamedFileRef with user, key file and passphrase, and its key
	 * file must be non-null. Other entries become a NamedWithDescription with user and password.
	 * Either handle is mapped back to the entry for setCredentials.
	 */
	private NamedBase toSshHandle(@NotNull SshCredentials sshCredentials) {
        if(sshCredentials == null)
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

        final String username = sshCredentials.getUserName();

        final KeyFileCredential privateKey = sshCredentials.getPrivateKey();
        if (privateKey != null) {
            final File value = Assertions.checkNotNull(privateKey.getValue());
            final String ident = privateKey.getPassphrase().getPassword();
            final NamedFileRef keyFileRef = new NamedFileRef(username, value, ident);
            sshConnectionsByHandle.put(keyFileRef, sshCredentials);
            return keyFileRef;
        }
        else {
            final NamedWithDescription namedWithDescription = new NamedWithDescription(username, sshCredentials.getPassword().getPassword());
            sshConnectionsByHandle.put(namedWithDescription, sshCredentials);
            return namedWithDescription;
        }
    }
}
