/*
 * Holds what parseArguments extracted; port is null when no -p was given, and env maps variable
 * names to their values.
 */
package com.miratra.dvcs.transport.ssh;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

final class SshArguments
{
	final String command;
	final String host;
	final String port;
	final Map env;

	SshArguments(String command, String host, @Nullable String port, Map env)
	{
		this.command = command;
		this.host = host;
		this.port = port;
		this.env = env;
	}
}
