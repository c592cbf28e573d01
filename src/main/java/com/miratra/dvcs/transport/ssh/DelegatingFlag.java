/*
 * Forwards cancellation queries and settings to a wrapped token, and disposes the owning handler's
 * model every time a query reports cancellation.
 */
package com.miratra.dvcs.transport.ssh;

import norterex.CancelToken;

class DelegatingFlag implements CancelToken
{
	final CancelToken delegate;
	final SshSessionHandler owner;

	DelegatingFlag(SshSessionHandler owner, CancelToken delegate)
	{
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public boolean isCancelled()
	{
		final boolean cancelled = delegate.isCancelled();
		if (cancelled)
		{
			owner.model.dispose();
		}
		return cancelled;
	}

	@Override
	public void setCancellable(boolean cancelled)
	{
		delegate.setCancellable(cancelled);
	}
}
