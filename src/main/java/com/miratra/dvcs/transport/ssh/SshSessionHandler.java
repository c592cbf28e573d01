/*
 * Ties an injector's lifecycle to an SSH session. Construction creates the connection model
 * through SshConnectionManager and reports it opened; execute reports it closed. Tokens returned
 * by transform dispose the model once they observe cancellation, and isDryRun follows whether
 * authentication was aborted.
 */
package com.miratra.dvcs.transport.ssh;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.DialogParent;
import norterex.CancelToken;
import norterex.ItemObserver;
import norterex.ScriptStatus;
import norterex.AbstractInjector;
import norterex.SshContextProvider;

public abstract class SshSessionHandler extends AbstractInjector
{
	final SshAuthenticator2 model;
	private final SessionListener listener;

	protected SshSessionHandler(@NotNull SessionListener listener, ItemObserver observer, @NotNull SshContextProvider contextProvider, @Nullable DialogParent owner)
	{
		this.listener = listener;
		this.model = SshConnectionManager.create(contextProvider, observer, owner);
		// The listener is called from this constructor, before any subclass constructor has run.
		listener.onSessionOpened(getInstanceId(), model);
	}

	@Override
	@NotNull
	public final CancelToken transform(@NotNull CancelToken token)
	{
		final DelegatingFlag result = new DelegatingFlag(this, token);
		return result;
	}

	@Override
	public final boolean isDryRun()
	{
		// Reports a dry run whenever authentication was aborted.
		return model.isAuthenticationAborted();
	}

	@Override
	protected final void execute(@NotNull ScriptStatus status)
	{
		listener.onSessionClosed(model);
	}
}
