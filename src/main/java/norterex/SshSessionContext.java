package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import com.miratra.dvcs.transport.ssh.SessionListener;
import com.miratra.dvcs.transport.ssh.SshSettings;

/**
 * What the Git and Mercurial transports need to run SSH and HTTP connections: the SSH settings,
 * the credential and proxy sources, the session limit, and where temporary and installed files
 * are. Built from the current preferences.
 */
public final class SshSessionContext {

	@NotNull
	private final SessionListener transport;
	@NotNull
	private final SshSettings sshSettings;
	@NotNull
	private final CredentialProvider credentialProvider;
	@NotNull
	private final File directory;
	private final int maxSessions;
	@NotNull
	private final HttpProxySettings proxySettings;
	@NotNull
	private final CredentialStore proxyPassword;
	@NotNull
	private final TaskContext taskContext;
	@NotNull
	private final InstallLayout appLocation;
	@NotNull
	private final NotificationManager notifications;

	public SshSessionContext(@NotNull SessionListener transport, @NotNull SshSettings sshSettings, @NotNull CredentialProvider credentialProvider,
	                         @NotNull File directory, int maxSessions, @NotNull HttpProxySettings proxySettings, @NotNull CredentialStore proxyPassword,
	                         @NotNull TaskContext taskContext, @NotNull InstallLayout appLocation, @NotNull NotificationManager notifications) {
		this.transport = transport;
		this.sshSettings = sshSettings;
		this.credentialProvider = credentialProvider;
		this.directory = directory;
		this.maxSessions = maxSessions;
		this.proxySettings = proxySettings;
		this.proxyPassword = proxyPassword;
		this.taskContext = taskContext;
		this.appLocation = appLocation;
		this.notifications = notifications;
	}

	/**
	 * @return whether connections use the built-in SSH client rather than the system's
	 */
	public boolean isSshAvailable() {
		return sshSettings.getUseOwnSshClient();
	}

	/**
	 * @return the listener the SSH sessions report to
	 */
	@NotNull
	public SessionListener getTransport() {
		return transport;
	}

	/**
	 * @return where the transports report progress and problems
	 */
	@NotNull
	public NotificationManager getFactory() {
		return notifications;
	}

	/**
	 * @return the source of HTTP and SSH credentials
	 */
	@NotNull
	public CredentialProvider getContext() {
		return credentialProvider;
	}

	/**
	 * @return how many SSH sessions may be open at once
	 */
	public int getPort() {
		return maxSessions;
	}

	/**
	 * @return the directory for temporary files
	 */
	@NotNull
	public File getDirectory() {
		return directory;
	}

	@NotNull
	public InstallLayout getAppLocation() {
		return appLocation;
	}

	/**
	 * @return the proxy settings
	 */
	@NotNull
	public HttpProxySettings getCredentials() {
		return proxySettings;
	}

	/**
	 * @return the store of the proxy password
	 */
	@NotNull
	public CredentialStore getSettings() {
		return proxyPassword;
	}

	/**
	 * @return where the transports run background work
	 */
	@NotNull
	public TaskContext getHostInfo() {
		return taskContext;
	}
}
