package com.miratra.dvcs.transport.ssh;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.trilead.ssh2.transport.KexManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings that the SSH configuration gives for one host: the user, host name and port to
 * connect with, the private key file and the host key algorithms to offer. Values the
 * configuration leaves out are those the connection was asked for.
 */
public final class LineParser {

	@NotNull
	private final String user;

	@NotNull
	private final String host;

	private final int port;

	@Nullable
	private final File keyFile;

	@NotNull
	private final List<String> algorithms;

	public LineParser(@NotNull String user, @NotNull String host, int port, @Nullable File keyFile, @NotNull List<String> algorithms) {
		this.user = user;
		this.host = host;
		this.port = port;
		this.keyFile = keyFile;
		this.algorithms = Collections.unmodifiableList(new ArrayList<>(algorithms));
	}

	@NotNull
	public String getUser() {
		return user;
	}

	@NotNull
	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * The private key file the configuration names for the host; null if it names none.
	 */
	@Nullable
	public File getKeyFile() {
		return keyFile;
	}

	/**
	 * The host key algorithms to offer, in order of preference; those of the SSH library when the
	 * configuration names none.
	 */
	@NotNull
	public List<String> getAlgorithms() {
		return algorithms.isEmpty() ? Arrays.asList(KexManager.getDefaultServerHostkeyAlgorithmList()) : algorithms;
	}

	@Override
	public String toString() {
		return user + "@" + host + ":" + port;
	}
}
