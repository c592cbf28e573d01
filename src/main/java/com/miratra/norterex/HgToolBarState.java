/*
 * Mercurial toolbar layouts for the project and log views, stored under unversioned keys with no
 * migration step. Each toolbar stays null until read or first requested, and then the getter
 * builds the factory default.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Persistable;
import norterex.DataException;
import norterex.ValueReader;
import norterex.ValueWriter;
import norterex.ToolBarStructure;
import norterex.MenuFactory;

final class HgToolBarState implements Persistable
{
	private ToolBarStructure projectToolBar;
	private ToolBarStructure logToolBar;

	@NotNull
	public ToolBarStructure getProjectToolBar()
	{
		if ( projectToolBar == null )
		{
			projectToolBar = MenuFactory.createDefaultToolbar();
		}
		return projectToolBar;
	}

	public ToolBarStructure getLogToolBar()
	{
		if ( logToolBar == null )
		{
			logToolBar = MenuFactory.createMinimalToolbar();
		}
		return logToolBar;
	}

	@Override
	public void writeTo( @NotNull ValueWriter w ) throws DataException
	{
		w.putPersistable( "projectToolBar", projectToolBar );
		w.putPersistable( "logToolBar", logToolBar );
	}

	@Override
	public void readFrom( @NotNull ValueReader r ) throws DataException
	{
		// A missing key gives null here, which the getters later replace with defaults.
		projectToolBar = ( ToolBarStructure ) r.getPersistable( "projectToolBar", null );
		logToolBar = ( ToolBarStructure ) r.getPersistable( "logToolBar", null );
	}
}
