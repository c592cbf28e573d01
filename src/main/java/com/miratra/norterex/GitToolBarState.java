/*
 * Git toolbar layouts for the project and log views, persisted under versioned keys. Reading tries
 * the newest project key first, then older ones, and notes which one matched so it can insert
 * actions that older layouts lack. Writing always uses the newest keys, so a saved layout is not
 * migrated again. A toolbar left null is built from the factory defaults on first access.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Persistable;
import norterex.DataException;
import norterex.ValueReader;
import norterex.ValueWriter;
import norterex.ToolBarStructure;
import norterex.ActionIds;
import norterex.MenuFactory;

final class GitToolBarState implements Persistable
{
    private ToolBarStructure projectToolBar;
    private ToolBarStructure logToolBar;

    @NotNull
    public ToolBarStructure getProjectToolBar()
    {
        if ( projectToolBar == null )
        {
            projectToolBar = MenuFactory.createToolbar( false );
        }
        return projectToolBar;
    }

    @NotNull
    public ToolBarStructure getLogToolBar()
    {
        if ( logToolBar == null )
        {
            logToolBar = MenuFactory.createToolbar( true );
        }
        return logToolBar;
    }

    @Override
    public void writeTo( @NotNull ValueWriter w ) throws DataException
    {
        w.putPersistable( "projectToolBar-17", projectToolBar );
        w.putPersistable( "logToolBar-18.2", logToolBar );
    }

    @Override
    public void readFrom( @NotNull ValueReader r ) throws DataException
    {
        // 170 marks the "-17" key, 46 the "-4.6" key, and 0 the unversioned key or no key at all.
        int probableVersion = 0;
        projectToolBar = ( ToolBarStructure ) r.getPersistable( "projectToolBar-17", null );
        if ( projectToolBar != null )
        {
            probableVersion = 170;
        }
        else
        {
            projectToolBar = ( ToolBarStructure ) r.getPersistable( "projectToolBar-4.6", null );
            if ( projectToolBar != null )
            {
                probableVersion = 46;
            }
            else
            {
                projectToolBar = ( ToolBarStructure ) r.getPersistable( "projectToolBar", null );
            }
        }
        // add actions missing from toolbars stored under older keys
        if ( projectToolBar != null )
        {
            if ( probableVersion < 46 )
            {
                int flowContextIndex = projectToolBar.indexOfAction( ActionIds.flowContext );
                int pushIndex = projectToolBar.indexOfAction( ActionIds.push );
                if ( flowContextIndex < 0 && pushIndex >= 0 )
                {
                    // Pre-increment puts the separator just after push and the flow action after
                    // the separator; with push at 5 the separator goes to 6 and flowContext to 7.
                    projectToolBar.addSeparator( ++pushIndex, false );
                    projectToolBar.addAction( ++pushIndex, ActionIds.flowContext );
                }
            }
            if ( probableVersion < 170 )
            {
                int branchAbortIndex = projectToolBar.indexOfAction( ActionIds.branchAbort );
                int discardIndex = projectToolBar.indexOfAction( ActionIds.discard );
                // Insertions run only when the action is missing and its anchor is present, so
                // neither is ever added twice.
                if ( branchAbortIndex < 0 && discardIndex >= 0 )
                {
                    // Inserting at discard's index places branchAbort immediately before discard.
                    projectToolBar.addAction( discardIndex, ActionIds.branchAbort );
                }
            }
        }
        // Only the newest log key is read; a layout stored under any other key is dropped, and the
        // getter rebuilds the default.
        logToolBar = ( ToolBarStructure ) r.getPersistable( "logToolBar-18.2", null );
    }
}
