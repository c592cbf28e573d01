/*
 * Records, in milliseconds from the system clock, when each kind of repository was last used, and
 * persists these values as longs. Events of any type other than the two handled ones are rejected
 * with an exception rather than ignored.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.HgRepositoryNode;
import norterex.Persistable;
import norterex.DataException;
import norterex.ValueReader;
import norterex.ValueWriter;
import norterex.LastReviewDate;
import norterex.RepoScanner2;
import norterex.ActionTarget;
import norterex.Lifecycle;
import norterex.RegistrationException;

public final class UsageTimestamps implements Persistable, Lifecycle
{
	private long lastSvnUsage;
	private long lastGitUsage;
	private long lastHgUsage;
	private long lastReviewUsage;
	private long lastDgUsage;

	@Override
	public void onEvent( ActionTarget event )
	{
		final long now = System.currentTimeMillis();
		if ( event instanceof RepoScanner2 )
		{
			final RepoScanner2 scanner = ( RepoScanner2 ) event;
			// A scanner with an origin counts as SVN use, and one without counts as Git use.
			if ( scanner.hasOrigin() )
			{
				lastSvnUsage = now;
			}
			else
			{
				lastGitUsage = now;
			}
			final LastReviewDate lastReview = scanner.getSparseSpec();
			// Overwritten on every scanner event, so a scanner without a review date resets this
			// to 0 instead of keeping the earlier value.
			lastReviewUsage = lastReview != null ? lastReview.getTimestamp() : 0;
		}
		else if ( event instanceof HgRepositoryNode )
		{
			lastHgUsage = now;
		}
		else
		{
			throw new RegistrationException();
		}
	}

	@Override
	public void reset()
	{
		// Stamps the current time into lastDgUsage only; the other timestamps are left untouched.
		lastDgUsage = System.currentTimeMillis();
	}

	public long getLastSvnUsage()
	{
		return lastSvnUsage;
	}

	public long getLastGitUsage()
	{
		return lastGitUsage;
	}

	public long getLastHgUsage()
	{
		return lastHgUsage;
	}

	public long getLastReviewUsage()
	{
		return lastReviewUsage;
	}

	public long getLastDgUsage()
	{
		return lastDgUsage;
	}

	@Override
	public void writeTo( @NotNull ValueWriter w )
	{
		w.putLong( "lastGitUsage", lastGitUsage );
		w.putLong( "lastSvnUsage", lastSvnUsage );
		w.putLong( "lastHgUsage", lastHgUsage );
		w.putLong( "lastReviewUsage", lastReviewUsage );
		w.putLong( "lastDgUsage", lastDgUsage );
	}

	@Override
	public void readFrom( @NotNull ValueReader r ) throws DataException
	{
		// Each field's current value is the default, so keys absent from the document leave fields
		// as they were, which is 0 on a new instance.
		lastGitUsage = r.getLong( "lastGitUsage", lastGitUsage );
		lastSvnUsage = r.getLong( "lastSvnUsage", lastSvnUsage );
		lastHgUsage = r.getLong( "lastHgUsage", lastHgUsage );
		lastReviewUsage = r.getLong( "lastReviewUsage", lastReviewUsage );
		lastDgUsage = r.getLong( "lastDgUsage", lastDgUsage );
	}
}
