package com.miratra.dvcs.transport.ssh;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.jcraft.jsch.ConfigRepository;
import com.jcraft.jsch.OpenSSHConfig;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.SystemProps;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The host settings of the user's OpenSSH configuration, ~/.ssh/config. The file is read again
 * whenever it has changed since it was last read.
 */
public final class HostConfigs {

	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.ssh.config");

	private static final HostConfigs INSTANCE = new HostConfigs(new File(SystemProps.userHome, ".ssh/config"));

	@NotNull
	private final File file;

	@Nullable
	private ConfigRepository repository;

	private long lastModified = -1;

	@NotNull
	public static HostConfigs getInstance() {
		return INSTANCE;
	}

	private HostConfigs(@NotNull File file) {
		this.file = file;
	}

	/**
	 * The settings for connecting to {@code host}: the configuration may give another host name,
	 * user or port, a key file and host key algorithms.
	 *
	 * @param port the port asked for; 0 or less for the default
	 */
	@NotNull
	public LineParser resolve(@NotNull String user, @NotNull String host, int port) {
		final ConfigRepository.Config config = getConfig(host);
		String resolvedUser = user;
		String resolvedHost = host;
		int resolvedPort = port;
		File keyFile = null;
		final List<String> algorithms = new ArrayList<>();
		if (config != null) {
			if (config.getHostname() != null) {
				resolvedHost = config.getHostname();
			}
			if (config.getUser() != null && user.isEmpty()) {
				resolvedUser = config.getUser();
			}
			if (port <= 0 && config.getPort() > 0) {
				resolvedPort = config.getPort();
			}
			final String identityFile = config.getValue("IdentityFile");
			if (identityFile != null) {
				keyFile = new File(identityFile.startsWith("~/") ? SystemProps.userHome + identityFile.substring(1) : identityFile);
			}
			final String hostKeyAlgorithms = config.getValue("HostKeyAlgorithms");
			if (hostKeyAlgorithms != null) {
				for (String algorithm : hostKeyAlgorithms.split(",")) {
					if (!algorithm.trim().isEmpty()) {
						algorithms.add(algorithm.trim());
					}
				}
			}
		}
		return new LineParser(resolvedUser, resolvedHost, resolvedPort, keyFile, algorithms);
	}

	@Nullable
	private synchronized ConfigRepository.Config getConfig(@NotNull String host) {
		if (!file.isFile()) {
			repository = null;
			return null;
		}
		if (repository == null || file.lastModified() != lastModified) {
			lastModified = file.lastModified();
			try {
				repository = OpenSSHConfig.parseFile(file.getAbsolutePath());
			}
			catch (IOException e) {
				LOG.warn("Could not read " + file + ": " + e.getMessage());
				repository = null;
				return null;
			}
		}
		return repository.getConfig(host);
	}
}
