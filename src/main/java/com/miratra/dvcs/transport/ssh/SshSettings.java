/*
 * Persists a single flag under the key "useOwnSshClient"; readFrom passes the current value as the
 * fallback, so a reader without the key leaves it unchanged.
 */
package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.NotNull;

import norterex.DataException;
import norterex.Persistable;
import norterex.ValueReader;
import norterex.ValueWriter;

public final class SshSettings implements Persistable
{
	/**
	 * Starts as false until set or read.
	 */
	private boolean useOwnSshClient;

	public boolean getUseOwnSshClient()
	{
		return useOwnSshClient;
	}

	public void setUseOwnSshClient(boolean useOwnSshClient)
	{
		this.useOwnSshClient = useOwnSshClient;
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer)
	{
		writer.putBoolean("useOwnSshClient", useOwnSshClient);
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException
	{
		useOwnSshClient = reader.getBoolean("useOwnSshClient", useOwnSshClient);
	}
}
