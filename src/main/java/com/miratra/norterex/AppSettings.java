/*
 * Holds the Git and Mercurial toolbar layouts plus the filter history, and persists them as an XML
 * document. Loading builds a type registry whose "UiConfig" factory captures the same file and
 * registry, so a deserialized instance can later save back to where it came from. Getters create
 * default sub-objects lazily, so a missing section yields defaults rather than null. Reloading
 * parses a fresh instance and copies only its three fields into this one, so callers keep the same
 * object.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.ToolBarProvider;
import norterex.Persistable;
import norterex.DataException;
import norterex.ValueReader;
import norterex.ValueWriter;
import norterex.Assertions;
import norterex.DefaultRegistry;
import norterex.ClassIdentifierRegistry;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.DescriptionErrorHandler;
import norterex.XmlDocumentIo;
import norterex.ToolBarStructure;
import norterex.MenuStructure;
import norterex.SearchHistory;
import norterex.SettingsFormatException;
import norterex.ErrorReporter;
import norterex.ViewHolder;

public final class AppSettings implements ToolBarProvider, Persistable, ViewHolder
{
	private static final Logger2 settingsKey = LoggerFactory.getLogger( "norterex.settings" );

	@NotNull
	public static AppSettings load( @NotNull File file, @NotNull Set changedSections )
	{
		final ClassIdentifierRegistry schema = createSettingsSchema( file );
		try
		{
			// The cast relies on the document root being registered as "UiConfig", the name save()
			// writes.
			return ( AppSettings ) XmlDocumentIo.fromDocument( XmlDocumentIo.read( file ), schema, DescriptionErrorHandler.getInstance() );
		}
		catch ( DataException | SettingsFormatException e )
		{
			// Only format and data errors pass changedSections to the reporter; a missing file is
			// reported without it.
			ErrorReporter.report( e, file, settingsKey, changedSections );
		}
		catch ( FileNotFoundException e )
		{
			ErrorReporter.report( e, file, settingsKey );
		}
		return new AppSettings( file, schema );
	}

	private final File file;
	private final ClassIdentifierRegistry schema;

	private GitToolBarState gitConfig;
	private HgToolBarState hgConfig;
	private SearchHistory filterConfig;

	private AppSettings( @NotNull File file, @NotNull ClassIdentifierRegistry schema )
	{
		this.file = file;
		this.schema = schema;
	}

	@Override
	@NotNull
	public ToolBarStructure getGitProjectToolBar()
	{
		return gitConfig().getProjectToolBar();
	}

	@Override
	@NotNull
	public ToolBarStructure getGitLogToolBar()
	{
		return gitConfig().getLogToolBar();
	}

	@Override
	@NotNull
	public ToolBarStructure getHgProjectToolBar()
	{
		return hgConfig().getProjectToolBar();
	}

	@Override
	@NotNull
	public ToolBarStructure getHgLogToolBar()
	{
		return hgConfig().getLogToolBar();
	}

	@Override
	@NotNull
	public SearchHistory getFilterConfiguration()
	{
		if ( filterConfig == null )
		{
			filterConfig = new SearchHistory();
		}
		return filterConfig;
	}

	public void save() throws IOException
	{
		try
		{
			// Fields never reached through the getters are still null when writeTo hands them to
			// the writer.
			XmlDocumentIo.write( XmlDocumentIo.toDocument( this, "UiConfig", schema ), file );
		}
		catch ( DataException e )
		{
			// A DataException goes to Assertions.exception instead of being declared; an
			// IOException from writing the file propagates.
			Assertions.exception( e );
		}
	}

	/**
	 * Reads the toolbars and the filter configuration again from the file after it was changed
	 * outside the application. The current state stays in place when the file cannot be read.
	 */
	public synchronized void reloadToolBars() throws IOException
	{
		final AppSettings reloaded;
		try
		{
			// Parsing into a separate instance means a failure part-way leaves this object's
			// fields untouched; ClassCastException covers a root that is not an AppSettings.
			reloaded = ( AppSettings ) XmlDocumentIo.fromDocument( XmlDocumentIo.read( file ), schema, DescriptionErrorHandler.getInstance() );
		}
		catch ( ClassCastException | DataException | SettingsFormatException e )
		{
			throw new IOException( "Could not read " + file + ": " + e.getMessage(), e );
		}
		// Only these three fields are swapped in; file and schema stay those of this instance.
		gitConfig = reloaded.gitConfig;
		hgConfig = reloaded.hgConfig;
		filterConfig = reloaded.filterConfig;
	}

	private GitToolBarState gitConfig()
	{
		if ( gitConfig == null )
		{
			gitConfig = new GitToolBarState();
		}
		return gitConfig;
	}

	private HgToolBarState hgConfig()
	{
		if ( hgConfig == null )
		{
			hgConfig = new HgToolBarState();
		}
		return hgConfig;
	}

	@NotNull
	private static ClassIdentifierRegistry createSettingsSchema( File file )
	{
		final DefaultRegistry schema = new DefaultRegistry();

		// The factory closes over this file and this registry, so an instance created while
		// reading carries both, and save() writes to the same place with the same type names.
		schema.register( "UiConfig", AppSettings.class, () -> new AppSettings( file, schema ) );
		schema.register( "GitConfig", GitToolBarState.class, () -> new GitToolBarState() );
		schema.register( "HgConfig", HgToolBarState.class, () -> new HgToolBarState() );

		MenuStructure.registerTypes( schema );
		ToolBarStructure.register( schema );
		SearchHistory.register( schema );

		return schema;
	}

	@Override
	public void writeTo( @NotNull ValueWriter w ) throws DataException
	{
		w.putPersistable( "git", gitConfig );
		w.putPersistable( "hg", hgConfig );
		w.putPersistable( "filterConfiguration", filterConfig );
	}

	@Override
	public void readFrom( @NotNull ValueReader r ) throws DataException
	{
		gitConfig = ( GitToolBarState ) r.getPersistable( "git", null );
		hgConfig = ( HgToolBarState ) r.getPersistable( "hg", null );
		// Unlike git and hg, the default here is the current value, so a document without this key
		// keeps an existing filter history; on a fresh instance it is null and the getter creates
		// one.
		filterConfig = ( SearchHistory ) r.getPersistable( "filterConfiguration", filterConfig );
	}
}
