/*
 * Opens authenticated SSH connections through three client libraries (SSHJ, JSch and Trilead) and
 * tracks them so that dispose can close them all. Each connect method follows the same steps: look
 * up stored credentials, fall back to a private key from the configuration or the user's .ssh
 * folder, decide whether stored credentials may be tried silently, then loop, connecting and
 * logging in and prompting after failures, until login succeeds or the prompt is cancelled.
 * Credentials that log in are marked accepted and stored. The new connection is registered under
 * the instance lock unless dispose has already set closeRequested, in which case it is closed.
 * Host keys are checked against a known-hosts file, with a confirmation dialog for new or changed
 * keys when an owner window exists.
 */
package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.miratra.q.core.prop.IntProperty;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.ConnectionInfo;
import com.trilead.ssh2.KnownHosts;
import com.trilead.ssh2.ServerHostKeyVerifier;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.common.SecurityUtils;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.CredentialStore;
import norterex.Dialogs;
import norterex.DialogParent;
import norterex.FileUtils2;
import norterex.Hunk;
import norterex.ItemObserver;
import norterex.KeyFileCredential;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.MessageDialog;
import norterex.PasswordStoreUi;
import norterex.PathPrefixMap;
import norterex.PathUtils;
import norterex.RegistrationException;
import norterex.Severity2;
import norterex.SshContextProvider;
import norterex.SystemProps;
import norterex.UiThread;

final class SshConnectionManager implements SshAuthenticator2 {
    public static final Logger2 log;
    /**
     * Seconds, multiplied by 1000 wherever a client is configured; also used by the JSch and
     * Trilead paths, unlike the connect timeout.
     */
    private static final IntProperty readTimeoutProp;
    private static final IntProperty connectTimeoutProp;

    static {
        log = LoggerFactory.getLogger("norterex.ssh.client.ui");
        readTimeoutProp = new ReadTimeoutProp();
        connectTimeoutProp = new ConnectTimeoutProp();
    }

    // Prevents showing several known-hosts read error dialogs at the same time.
    private static boolean verificationDialogShown;

    /**
     * Open JSch sessions, added only after a successful login and emptied by dispose; the three
     * lists are guarded by this instance's monitor.
     */
    private final Collection sessions;
    /**
     * Logged-in SSHJ clients, registered and cleared under the same lock as the sessions.
     */
    private final Collection clients;
    /**
     * Logged-in Trilead connections, registered and cleared under the same lock.
     */
    private final Collection connections;
    /**
     * Supplies stored credentials and key-file wrappers, and receives the credentials after each
     * successful login.
     */
    final SshContextProvider credentialStore;
    /**
     * Passed to hasPassword; a false result is treated as a cancelled master-password request and
     * aborts the connect.
     */
    final Hunk masterPasswordContext;
    private final ItemObserver itemObserver;
    /**
     * When null, this class shows no UI: askCredentials returns null, the SSHJ verifier rejects
     * unconfirmed keys, and known-hosts read errors become notifications.
     */
    @Nullable
    final DialogParent ownerWindow;
    /**
     * Set by dispose; any login that completes afterwards closes its connection instead of
     * registering it.
     */
    private boolean closeRequested;
    /**
     * Set when the credentials prompt yields nothing, which includes having no owner window;
     * nothing in this class clears it.
     */
    private boolean authAborted;

    /**
     * Factory that exposes the manager only through SshAuthenticator2; the constructor stays
     * private.
     */
    public static SshAuthenticator2 create(
        SshContextProvider sshContextProvider,
        ItemObserver itemObserver,
        @Nullable DialogParent dialogParent
    ) {
        return new SshConnectionManager(
            sshContextProvider,
            itemObserver,
            dialogParent
        );
    }

    private SshConnectionManager(
        @NotNull SshContextProvider sshContextProvider,
        @NotNull ItemObserver itemObserver,
        @Nullable DialogParent dialogParent
    ) {
        this.sessions = new LinkedList();
        this.clients = new LinkedList();
        this.connections = new LinkedList();
        this.credentialStore = sshContextProvider;
        this.itemObserver = itemObserver;
        this.ownerWindow = dialogParent;
        // Derived once from the parent window and reused for every hasPassword check on this
        // instance.
        this.masterPasswordContext = PasswordStoreUi.forParent(dialogParent);
    }

    @Override
    @SneakyThrows
    public SSHClient connectSshj(@NotNull String user, @NotNull String host, int port, @NotNull LineParser lineParser, @NotNull File file) {
        String secretName;
        // Guards against running on the UI thread, because the loop below blocks on network I/O
        // and synchronous prompts.
        UiThread.checkNoSwtThread();
        log.info("Connecting as '" + user + "' to " + host + ":" + port);
        SshCredentials credentials = this.credentialStore.findCredential(user, host);
        // Null or incomplete stored credentials force a prompt on the first pass of the loop.
        boolean credentialsMissing = credentials == null || !credentials.isComplete();
        if (credentialsMissing) {
            log.info("No credentials found for " + host);
            // Fresh credentials for this user and host, with a key file attached when
            // findPrivateKeyFile finds one; the secret itself still comes from the prompt.
            credentials = SshCredentials.forHostAndUser(user, host, this.credentialStore.getContext());
            File privateKeyFile = findPrivateKeyFile(credentials.getUserName(), credentials.getServerName(), lineParser);
            if (privateKeyFile != null) {
                credentials.setPrivateKey(this.credentialStore.openForFile(privateKeyFile));
            } else {
                credentials.setPrivateKey((KeyFileCredential) null);
            }
        } else if (!credentials.isAccepted()) {
            // Credentials that have never logged in successfully are shown in the prompt first
            // rather than tried silently.
            log.info("Credentials for " + host + " are not accepted");
            credentialsMissing = true;
        } else {
            CredentialStore passphrase;
            KeyFileCredential keyFileCredential = credentials.getPrivateKey();
            if (keyFileCredential != null) {
                passphrase = keyFileCredential.getPassphrase();
                secretName = "Passphrase for private key";
            } else {
                passphrase = credentials.getPassword();
                secretName = "Password";
            }
            // May unlock the store through the master-password context; false aborts the whole
            // connect, not just this attempt.
            if (!passphrase.hasPassword(this.masterPasswordContext)) {
                log.warn("master password cancelled, aborting");
                throw new IOException("Master password request cancelled.");
            }
            // A secret that is neither locked nor enabled counts as not set, so the first pass
            // prompts instead of logging in with it.
            credentialsMissing = (!passphrase.isLocked() && !passphrase.isEnabled()) || credentialsMissing;
            if (credentialsMissing) {
                log.info(secretName + " for " + host + " not set.");
            }
        }
        // Accepted, complete credentials get two silent attempts. For example, two failed logins
        // with a stored password count 2→1→0, and the third pass prompts. Missing credentials
        // start at 0 and prompt at once.
        int attemptsWithoutPrompt = credentialsMissing ? 0 : 2;
        // Message of the last failed login, shown in the next prompt; null before any failure.
        String lastError = null;
        while (true) {
            if (attemptsWithoutPrompt > 0) {
                attemptsWithoutPrompt--;
            } else {
                credentials = askCredentials(credentials, lastError);
                if (credentials == null) {
                    this.authAborted = true;
                    throw new IOException("Authentication aborted");
                }
                // After a prompt no silent attempts remain, so every later failure prompts again
                // with the new lastError.
                attemptsWithoutPrompt = 0;
            }
            log.info("Connecting to " + host + ":" + port);
            // A new client on each pass, because a client whose login failed is disconnected in
            // the finally block.
            DefaultConfig config = new DefaultConfig();
            SSHClient client = new SSHClient(config);
            // The verifier re-reads the known-hosts file on every check, so keys accepted on
            // earlier passes are seen.
            client.addHostKeyVerifier(createHostKeyVerifier(file));
            // SSHJ takes milliseconds; the default 10 s becomes 10000 ms.
            client.setConnectTimeout(connectTimeoutProp.getValue() * 1000);
            client.setTimeout(readTimeoutProp.getValue() * 1000);
            // Connect and host-key failures here propagate out of the method instead of starting
            // another pass.
            client.connect(host, port);
            boolean disconnect = true;
            try {
                try {
                    if (false) {
                        // the login may throw an IOException without declaring it
                        throw new IOException();
                    }
                    createAuthenticator(credentials).loginWithSshj(user, client);
                } catch (IOException e) {
                    log.warn("could not authenticate, trying again", e);
                    // Logs the methods the server still allows, to help diagnose the failed login.
                    for (String allowedMethod : client.getUserAuth().getAllowedMethods()) {
                        log.debug("allowedMethod = " + allowedMethod);
                    }
                    lastError = e.getMessage();
                    // continue runs the finally block first, disconnecting this client before the
                    // next pass.
                    continue;
                } catch (IllegalStateException e) {
                    // An IllegalStateException from login is handled like an authentication
                    // failure and retried.
                    log.warn("could not authenticate, trying again", e);
                    lastError = e.getMessage();
                    continue;
                }
                // Marking the credentials accepted is what later allows them to be tried without a
                // prompt.
                credentials.setAccepted(true);
                this.credentialStore.storeCredential(credentials);
                // Because the closeRequested check and the registration share the lock with
                // dispose, a client is either registered before dispose sweeps the list or closed
                // here; none stays open untracked.
                synchronized (this) {
                    if (this.closeRequested) {
                        log.warn("aborting connection because of close-request");
                        // disconnect is still true, so the finally block closes the new client
                        // before the exception leaves.
                        throw new IOException();
                    }
                    this.clients.add(client);
                    disconnect = false;
                }
            } finally {
                if (disconnect) {
                    client.disconnect();
                }
            }
            // Reached only after registration; the loop ends only by this return or by an
            // exception.
            return client;
        }
    }

    /**
     * Follows the same credential flow as connectSshj, but with JSch. A known-hosts read error is
     * reported without stopping the attempt, and a session-creation error is wrapped in
     * RegistrationException. Returns a logged-in session registered for dispose.
     */
    @Override
    @NotNull
    @SneakyThrows
    public Session connectJsch(@NotNull String user, @NotNull String host, int port, @NotNull LineParser lineParser, @NotNull File file) {
        String secretName;
        UiThread.checkNoSwtThread();
        log.info("Connecting as '" + user + "' to " + host + ":" + port);
        SshCredentials credentials = this.credentialStore.findCredential(user, host);
        boolean credentialsMissing = credentials == null || !credentials.isComplete();
        if (credentialsMissing) {
            log.info("No credentials found for " + host);
            credentials = SshCredentials.forHostAndUser(user, host, this.credentialStore.getContext());
            File privateKeyFile = findPrivateKeyFile(credentials.getUserName(), credentials.getServerName(), lineParser);
            if (privateKeyFile != null) {
                credentials.setPrivateKey(this.credentialStore.openForFile(privateKeyFile));
            } else {
                credentials.setPrivateKey((KeyFileCredential) null);
            }
        } else if (!credentials.isAccepted()) {
            log.info("Credentials for " + host + " are not accepted");
            credentialsMissing = true;
        } else {
            CredentialStore passphrase;
            KeyFileCredential keyFileCredential = credentials.getPrivateKey();
            if (keyFileCredential != null) {
                passphrase = keyFileCredential.getPassphrase();
                secretName = "Passphrase for private key";
            } else {
                passphrase = credentials.getPassword();
                secretName = "Password";
            }
            if (!passphrase.hasPassword(this.masterPasswordContext)) {
                log.warn("master password cancelled, aborting");
                throw new IOException("Master password request cancelled.");
            }
            credentialsMissing = (!passphrase.isLocked() && !passphrase.isEnabled()) || credentialsMissing;
            if (credentialsMissing) {
                log.info(secretName + " for " + host + " not set.");
            }
        }
        int attemptsWithoutPrompt = credentialsMissing ? 0 : 2;
        String lastError = null;
        while (true) {
            log.info("Connecting to " + host + ":" + port);
            JSch jsch = new JSch();
            try {
                jsch.setKnownHosts(file.getAbsolutePath());
            } catch (JSchException e) {
                // The error is reported but the connection attempt goes on; host keys are then
                // checked by the repository set below.
                reportKnownHostsReadFailure(file, e);
            }
            Session session;
            try {
                session = jsch.getSession(user, host, port);
                // Milliseconds; the default 3600 s becomes 3600000 ms.
                session.setTimeout(readTimeoutProp.getValue() * 1000);
            } catch (JSchException e) {
                throw new RegistrationException(e);
            }
            // Replaces the repository loaded from the file with a HostCheckerUi built from this
            // manager, the JSch instance, host and port.
            session.setHostKeyRepository(createHostCheckerUI(jsch, host, port));
            boolean disconnect = true;
            try {
                // Here the prompt runs inside try, so a cancelled prompt still disconnects the
                // unused session in finally.
                if (attemptsWithoutPrompt > 0) {
                    attemptsWithoutPrompt--;
                } else {
                    credentials = askCredentials(credentials, lastError);
                    if (credentials == null) {
                        this.authAborted = true;
                        throw new IOException("Authentication aborted");
                    }
                    attemptsWithoutPrompt = 0;
                }
                try {
                    createAuthenticator(credentials).loginWithJsch(user, jsch, session);
                } catch (JSchException e) {
                    log.warn("could not authenticate, trying again", e);
                    lastError = e.getMessage();
                    // When the message contains "invalid privatekey", the prompt shows a hint
                    // about the key format ahead of the original details.
                    if (lastError.contains("invalid privatekey")) {
                        lastError = "Your private key is invalid. Please be sure it's in PEM-format (not OpenSSH format). Details: "
                                + lastError;
                    }
                    // The finally block disconnects this session before the next pass builds a new
                    // JSch instance.
                    continue;
                }
                credentials.setAccepted(true);
                this.credentialStore.storeCredential(credentials);
                // Same lock as dispose, so the session is either registered or disconnected, never
                // left open untracked.
                synchronized (this) {
                    if (this.closeRequested) {
                        log.warn("aborting connection because of close-request");
                        throw new IOException();
                    }
                    this.sessions.add(session);
                    disconnect = false;
                }
            } finally {
                if (disconnect) {
                    session.disconnect();
                }
            }
            return session;
        }
    }

    /**
     * Follows the same credential flow with Trilead. The host-key verifier is built once from
     * knownHosts and reused on every pass. The auth methods the server offers are checked before
     * any prompt, and they decide the keyboard-interactive flag passed to login.
     */
    @Override
    @NotNull
    @SneakyThrows
    public Connection connectTrilead(@NotNull String user, @NotNull String host, int port, @NotNull LineParser lineParser, @NotNull KnownHosts knownHosts) {
        String secretName;
        UiThread.checkNoSwtThread();
        log.info("Connecting as '" + user + "' to " + host + ":" + port);
        ServerHostKeyVerifier verifier = createTrileadVerifier(knownHosts);
        SshCredentials credentials = this.credentialStore.findCredential(user, host);
        boolean credentialsMissing = credentials == null || !credentials.isComplete();
        if (credentialsMissing) {
            log.info("No credentials found for " + host);
            credentials = SshCredentials.forHostAndUser(user, host, this.credentialStore.getContext());
            File privateKeyFile = findPrivateKeyFile(credentials.getUserName(), credentials.getServerName(), lineParser);
            if (privateKeyFile != null) {
                credentials.setPrivateKey(this.credentialStore.openForFile(privateKeyFile));
            } else {
                credentials.setPrivateKey((KeyFileCredential) null);
            }
        } else if (!credentials.isAccepted()) {
            log.info("Credentials for " + host + " are not accepted");
            credentialsMissing = true;
        } else {
            CredentialStore passphrase;
            KeyFileCredential keyFileCredential = credentials.getPrivateKey();
            if (keyFileCredential != null) {
                passphrase = keyFileCredential.getPassphrase();
                secretName = "Passphrase for private key";
            } else {
                passphrase = credentials.getPassword();
                secretName = "Password";
            }
            if (!passphrase.hasPassword(this.masterPasswordContext)) {
                log.warn("master password cancelled, aborting");
                throw new IOException("Master password request cancelled.");
            }
            credentialsMissing = (!passphrase.isLocked() && !passphrase.isEnabled()) || credentialsMissing;
            if (credentialsMissing) {
                log.info(secretName + " for " + host + " not set.");
            }
        }
        int attemptsWithoutPrompt = credentialsMissing ? 0 : 2;
        String lastError = null;
        while (true) {
            log.info("Connecting to " + host + ":" + port);
            Connection connection = new Connection(host, port);
            // Connects and verifies the host key; failures propagate without another pass.
            connectWithVerifier(lineParser, connection, verifier);
            HashSet authMethods = new HashSet();
            // Methods the server still accepts for this user, queried before login so that an
            // unsupported server fails without prompting.
            authMethods.addAll(Arrays.asList(connection.getRemainingAuthMethods(user)));
            log.info("Authentication methods: ");
            Iterator iterator = authMethods.iterator();
            while (iterator.hasNext()) {
                log.info(" " + ((String) iterator.next()));
            }
            boolean close = true;
            try {
                // Gives up when none of public key, keyboard-interactive or password is offered;
                // the error dialog appears only when there is an owner window, and the finally
                // block closes the connection.
                if (!authMethods.contains("publickey") && !authMethods.contains("keyboard-interactive") && !authMethods.contains("password")) {
                    if (this.ownerWindow != null) {
                        Dialogs.showErrorSync("SSH Client", "Could not authenticate to " + host + ".", "The SSH server does not support public-key or password authentication.", false, this.ownerWindow);
                    }
                    throw new IOException("No supported authentication method found.");
                }
                if (attemptsWithoutPrompt > 0) {
                    attemptsWithoutPrompt--;
                } else {
                    credentials = askCredentials(credentials, lastError);
                    if (credentials == null) {
                        this.authAborted = true;
                        throw new IOException("Authentication aborted");
                    }
                    attemptsWithoutPrompt = 0;
                }
                try {
                    if (false) {
                        // the login may throw an IOException without declaring it
                        throw new IOException();
                    }
                    // The flag is true only when keyboard-interactive is offered without password.
                    // For example, {publickey, keyboard-interactive} gives true, while
                    // {keyboard-interactive, password} gives false.
                    createAuthenticator(credentials).loginWithTrilead(user, connection, authMethods.contains("keyboard-interactive") && !authMethods.contains("password"));
                } catch (IOException e) {
                    log.warn("could not authenticate, trying again", e);
                    lastError = e.getMessage();
                    // continue closes this connection in finally, then reconnects on the next
                    // pass.
                    continue;
                }
                credentials.setAccepted(true);
                this.credentialStore.storeCredential(credentials);
                // Same lock as dispose; a connection that finds closeRequested set is closed, not
                // registered.
                synchronized (this) {
                    if (this.closeRequested) {
                        log.warn("aborting connection because of close-request");
                        throw new IOException();
                    }
                    this.connections.add(connection);
                    close = false;
                }
            } finally {
                if (close) {
                    connection.close();
                }
            }
            return connection;
        }
    }

    /**
     * Marks the manager closed, then removes and closes every registered session, client and
     * connection. Being synchronized, it cannot interleave with the registration step of a connect
     * method. SSHJ disconnect errors are only logged, so the remaining clients still get closed.
     */
    @Override
    public synchronized void dispose() {
        log.info("close-request");
        // Set before the sweep, so connects that finish logging in later close their connection
        // instead of registering it.
        this.closeRequested = true;
        Iterator sessionIterator = this.sessions.iterator();
        while (sessionIterator.hasNext()) {
            Session session = (Session) sessionIterator.next();
            sessionIterator.remove();
            session.disconnect();
        }
        Iterator clientIterator = this.clients.iterator();
        while (clientIterator.hasNext()) {
            SSHClient client = (SSHClient) clientIterator.next();
            clientIterator.remove();
            try {
                client.disconnect();
            } catch (IOException e) {
                log.error("Error closing SSH client", e);
            }
        }
        Iterator connectionIterator = this.connections.iterator();
        while (connectionIterator.hasNext()) {
            Connection connection = (Connection) connectionIterator.next();
            connectionIterator.remove();
            connection.close();
        }
    }

    /**
     * Returns the authentication-aborted flag.
     */
    @Override
    public boolean isAuthenticationAborted() {
        // Stays true once set, even if a later connect succeeds.
        return this.authAborted;
    }

    /**
     * Logs the read failure and tells the user: an asynchronous error dialog when there is an
     * owner window, otherwise a KnownHostsReadFailedNotice carrying the same title and details.
     */
    private void reportKnownHostsReadFailure(File file, Exception exception) {
        log.error("could not read " + file.getAbsolutePath(), exception);
        final String title = "Could not read " + file.getName() + ".";
        final String details = "The file " + PathUtils.getNonBreakingName(file) + " could not be read. Cause: " + exception.getMessage();
        if (this.ownerWindow != null) {
            UiThread.asyncExec(() -> {
                // The static flag is read and written only on the UI thread, so a second failure
                // is ignored while a dialog is open; the show callback clears it when the dialog
                // closes.
                if (verificationDialogShown) {
                    return;
                }
                verificationDialogShown = true;
                MessageDialog.showError("SSH Server Verification", title, details, false, this.ownerWindow).show(result -> verificationDialogShown = false);
            });
            return;
        }
        // Without a window, a closable ERROR notice with id "known-hosts-failed-to-read" is built,
        // and refreshEnabled is called on it.
        new KnownHostsReadFailedNotice(
            this,
            "known-hosts-failed-to-read",
            null,
            title,
            Severity2.ERROR,
            null,
            true,
            this.itemObserver,
            details
        ).refreshEnabled();
    }

    /**
     * Builds the SSHJ host-key check for file. Each call re-reads the file and accepts a key that
     * matches the first entry for this host and key type. Otherwise it asks the user and writes
     * the accepted key back to the file, replacing the old entry or adding a new one.
     */
    @NotNull
    private HostKeyVerifier createHostKeyVerifier(final File file) {
        HostKeyVerifier hostKeyVerifier = (host, port, publicKey) -> {
            KeyType keyType = KeyType.fromKey(publicKey);
            // Keys of a type SSHJ cannot identify are rejected without asking.
            if (keyType == null) {
                return false;
            }
            // Known-hosts syntax writes non-default ports in brackets: host example on port 2222
            // becomes [example]:2222, while port 22 stays example.
            String hostPattern = port != 22 ? "[" + host + "]:" + port : host;
            boolean keyChanged = false;
            OpenSSHKnownHosts knownHosts;
            try {
                knownHosts = new OpenSSHKnownHosts(file);
            } catch (IOException e) {
                // An unreadable file rejects the key after reporting the failure; no dialog is
                // offered.
                reportKnownHostsReadFailure(file, e);
                return false;
            }
            OpenSSHKnownHosts.KnownHostEntry matchingEntry = null;
            // Only the first applicable entry decides. A matching key returns true; a different
            // key sets keyChanged and stops; an IOException stops the loop without setting
            // keyChanged.
            for (OpenSSHKnownHosts.KnownHostEntry entry : knownHosts.entries()) {
                try {
                    if (!entry.appliesTo(keyType, hostPattern)) {
                        continue;
                    }
                    matchingEntry = entry;
                    if (entry.verify(publicKey)) {
                        return true;
                    }
                } catch (IOException e) {
                    log.error("failed to verify host key for " + host);
                    break;
                }
                keyChanged = true;
                break;
            }
            // Without a window, unknown and changed keys are both rejected.
            if (this.ownerWindow == null) {
                return false;
            }
            String algorithm = publicKey.getAlgorithm();
            String fingerprint = SecurityUtils.getFingerprint(publicKey);
            // !keyChanged tells the dialog whether the host is new or its key changed; declining
            // rejects the key.
            if (!new HostKeyConfirmDialog(this, host, port, algorithm, fingerprint, !keyChanged).wasConfirmed()) {
                return false;
            }
            try {
                // Creates the parent folder so that a known-hosts file can be written for the
                // first time.
                FileUtils2.createDirectoryRecursive(file.getParentFile());
                OpenSSHKnownHosts.HostEntry hostEntry = new OpenSSHKnownHosts.HostEntry(null, hostPattern, keyType, publicKey);
                List<OpenSSHKnownHosts.KnownHostEntry> entries = knownHosts.entries();
                // A changed key replaces the matched entry at its index; a new host is appended at
                // the end.
                if (matchingEntry != null) {
                    int indexOf = entries.indexOf(matchingEntry);
                    Assertions.check(indexOf >= 0);
                    entries.set(indexOf, hostEntry);
                } else {
                    entries.add(hostEntry);
                }
                knownHosts.write();
                return true;
            } catch (IOException e) {
                log.error("Failed to add new host key entry for " + host + " to " + file, e);
                Dialogs.showErrorAsync("SSH", "Failed to write " + PathPrefixMap.toDisplayPath(file) + ".", "Details: " + e.getLocalizedMessage(), false, this.ownerWindow);
                // A write failure is shown, but the key the user confirmed is still accepted for
                // this connection.
                return true;
            }
        };
        return hostKeyVerifier;
    }

    private HostKeyRepository createHostCheckerUI(JSch jsch, String host, int port) {
        return new HostCheckerUi(this, jsch, host, port);
    }

    /**
     * Picks a key file in this order: the one stored with credentials for this user and host, then
     * the one from lineParser, then ~/.ssh/id_rsa, then ~/.ssh/id_dsa. Returns null when none
     * applies. Only the two default files are checked for existence.
     */
    @Nullable
    private File findPrivateKeyFile(String user, String host, LineParser lineParser) {
        SshCredentials credentials = this.credentialStore.findCredential(user, host);
        File keyFile = credentials != null && credentials.getPrivateKey() != null ? credentials.getPrivateKey().getValue() : null;
        if (keyFile == null) {
            keyFile = lineParser.getKeyFile();
        }
        if (keyFile == null) {
            File rsaKeyFile = new File(SystemProps.userHome, ".ssh/id_rsa");
            if (rsaKeyFile.isFile()) {
                keyFile = rsaKeyFile;
            } else {
                File dsaKeyFile = new File(SystemProps.userHome, ".ssh/id_dsa");
                if (dsaKeyFile.isFile()) {
                    keyFile = dsaKeyFile;
                }
            }
        }
        return keyFile;
    }

    /**
     * Shows the credentials dialog with the previous error and returns the confirmed credentials.
     * Returns null when there is no owner window or the dialog is not confirmed; callers treat
     * null as an aborted login.
     */
    @Nullable
    private SshCredentials askCredentials(@NotNull SshCredentials credentials, @Nullable String errorMessage) {
        if (this.ownerWindow == null) {
            return null;
        }
        SshCredentialsDialog result = (SshCredentialsDialog) new CredentialPromptTask(this, credentials, errorMessage).getConfirmedDialog();
        if (result == null) {
            return null;
        }
        return result.getCredentials();
    }

    /**
     * A key file takes precedence: its passphrase is used and any stored password is ignored.
     * Without a key file, the password alone is used.
     */
    @NotNull
    private static SshAuthenticator createAuthenticator(SshCredentials credentials) {
        KeyFileCredential keyFileCredential = credentials.getPrivateKey();
        if (keyFileCredential != null) {
            File keyFile = keyFileCredential.getValue();
            String passphrase = keyFileCredential.getPassphrase().getPassword();
            SshAuthenticator keyAuthenticator = new SshAuthenticator(keyFile, passphrase, null);
            return keyAuthenticator;
        }
        String password = credentials.getPassword().getPassword();
        SshAuthenticator passwordAuthenticator = new SshAuthenticator(null, null, password);
        return passwordAuthenticator;
    }

    private ServerHostKeyVerifier createTrileadVerifier(KnownHosts knownHosts) {
        return new KnownHostsVerifier(this, knownHosts);
    }

    /**
     * Limits host-key algorithms to those from lineParser, and only logs an invalid list. Then
     * connects with the verifier, rethrows failures, and logs the server version and negotiated
     * algorithms.
     */
    @SneakyThrows
    private void connectWithVerifier(LineParser lineParser, Connection connection, ServerHostKeyVerifier serverHostKeyVerifier) {
        List<String> algorithms = lineParser.getAlgorithms();
        try {
            connection.setServerHostKeyAlgorithms(algorithms.toArray(new String[algorithms.size()]));
        } catch (IllegalArgumentException e) {
            log.warn("Requested algorithms are not valid: " + algorithms + " (" + e.getMessage() + ")");
        }
        try {
            // Connect and key-exchange timeouts are fixed at 60000 ms; only the read timeout comes
            // from the property.
            connection.connect(serverHostKeyVerifier, 60000, readTimeoutProp.getValue() * 1000, 60000);
        } catch (IOException e) {
            // An unknown host gets an explanatory dialog when there is a window; the exception is
            // rethrown either way.
            if ((e.getCause() instanceof UnknownHostException) && this.ownerWindow != null) {
                Dialogs.showErrorSync("SSH Client", "The SSH server '" + connection.getHostname() + "' could not be found.", "Check that the computer is connected to the network and your provided the correct server name.", false, this.ownerWindow);
            }
            throw e;
        }
        // The server string may be null; it is decoded as UTF-8 only for the log line.
        byte[] serverString = connection.getVersionInfo().getServerString();
        ConnectionInfo connectionInfo = connection.getConnectionInfo();
        log.info("connected to " + (serverString != null ? "server version " + new String(serverString, "UTF-8") : "unknown server") + ", keyExchangeAlgorithm=" + connectionInfo.keyExchangeAlgorithm + ", clientToServerCryptoAlgorithm=" + connectionInfo.clientToServerCryptoAlgorithm + ", clientToServerMACAlgorithm=" + connectionInfo.clientToServerMACAlgorithm + ", serverToClientCryptoAlgorithm=" + connectionInfo.serverToClientCryptoAlgorithm + ", serverToClientMACAlgorithm=" + connectionInfo.serverToClientMACAlgorithm + ", serverHostKeyAlgorithm=" + connectionInfo.serverHostKeyAlgorithm);
    }
}
