/*
 * Holds SSH connection settings whose fields stay null until set, so null means not configured.
 * merge layers two settings objects field by field with the preferred one winning, and
 * applyDefaults then fills whatever is still null. The user, host, port and host key algorithm
 * getters assert non-null, so they fail before defaults are applied, and getHostName still fails
 * afterwards when no host was set.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.SystemProps;

public final class SshSettings2 {
	String userName;
	String hostName;
	Integer port;
	String identityFile;
	List authMethods;
	List hostKeyAlgorithms;
	Boolean agentForwarding;
	String hostAlias;
	Integer connectionAttempts;
	Boolean strictHostKeyChecking;
	Boolean keepAlive;

	@NotNull
	public String getUserName() {
		return Assertions.checkNotNull(userName);
	}

	@NotNull
	public String getHostName() {
		return Assertions.checkNotNull(hostName);
	}

	public int getPort() {
		// Unboxes the port after the null check; after applyDefaults it is 22 unless it was set.
		return Assertions.checkNotNull(port);
	}

	@Nullable
	public File getIdentityFile() {
		if (identityFile == null) {
			return null;
		} else {
			// Resolution is delegated to SshUtil, with these settings passed along.
			return SshUtil.resolveIdentityFile(this, identityFile);
		}
	}

	@NotNull
	public List getHostKeyAlgorithms() {
		return Assertions.checkNotNull(hostKeyAlgorithms);
	}

	/**
	 * Fills only null fields, so merged or parsed values win, and calling it again changes
	 * nothing.
	 */
	final void applyDefaults() {
		if (userName == null) {
			userName = SshUtil.resolver.resolveUser(SystemProps.userName);
		}

		if (port == null) {
			port = 22;
		}

		if (authMethods == null) {
			authMethods = Collections.unmodifiableList(
					Arrays.asList("publickey", "keyboard-interactive", "password"));
		}

		if (agentForwarding == null) {
			agentForwarding = Boolean.FALSE;
		}

		if (hostKeyAlgorithms == null) {
			hostKeyAlgorithms = Collections.unmodifiableList(
					Arrays.asList("ssh-rsa", "ssh-dss"));
		}

		if (connectionAttempts == null) {
			connectionAttempts = 3;
		}

		// hostAlias copies hostName as it stands at this point, so a null host leaves the alias
		// null.
		if (hostAlias == null) {
			hostAlias = hostName;
		}

		if (strictHostKeyChecking == null) {
			strictHostKeyChecking = Boolean.TRUE;
		}

		if (keepAlive == null) {
			keepAlive = Boolean.TRUE;
		}
	}

	/**
	 * Every field of result is overwritten, with null when both sources lack it; a null preferred
	 * port and a fallback port of 2222 give 2222.
	 */
	static void merge(SshSettings2 preferred, SshSettings2 fallback, SshSettings2 result) {
		result.userName = (String)firstNonNull(preferred.userName, fallback.userName);
		result.hostName = (String)firstNonNull(preferred.hostName, fallback.hostName);
		result.port = (Integer)firstNonNull(preferred.port, fallback.port);
		result.identityFile = (String)firstNonNull(preferred.identityFile, fallback.identityFile);
		result.authMethods = (List)firstNonNull(preferred.authMethods, fallback.authMethods);
		result.hostKeyAlgorithms = (List)firstNonNull(preferred.hostKeyAlgorithms, fallback.hostKeyAlgorithms);
		result.agentForwarding = (Boolean)firstNonNull(preferred.agentForwarding, fallback.agentForwarding);
		result.hostAlias = (String)firstNonNull(preferred.hostAlias, fallback.hostAlias);
		result.connectionAttempts = (Integer)firstNonNull(preferred.connectionAttempts, fallback.connectionAttempts);
		result.strictHostKeyChecking = (Boolean)firstNonNull(preferred.strictHostKeyChecking, fallback.strictHostKeyChecking);
		result.keepAlive = (Boolean)firstNonNull(preferred.keepAlive, fallback.keepAlive);
	}

	private static Object firstNonNull(Object o1, Object o2) {
		return o1 != null ? o1 : o2;
	}
}
