package com.miratra.dvcs.transport.ssh;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import norterex.SystemProps;

/**
 * Where the OpenSSH client keeps the user's files.
 */
public final class SshLocations {

	private SshLocations() {
	}

	/**
	 * @return the user's ".ssh" directory in the home directory, whether it exists or not
	 */
	@NotNull
	public static File getUserSshDir() {
		return new File(SystemProps.userHome, ".ssh");
	}
}
