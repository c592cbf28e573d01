/*
 * Reloads only the parts of the settings named in a change event, in this order: accelerators,
 * then toolbars, then preferences.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.PathListener;

class SettingsChangeListener implements PathListener
{
    final AppSettings2 owner;

    SettingsChangeListener( AppSettings2 owner )
    {
        this.owner = owner;
    }

    @Override
    public void event( @NotNull Set changedSections )
    {
        // One try covers all three reloads, so an IOException from an earlier reload is swallowed
        // and also skips the later ones for this event.
        try
        {
            if ( changedSections.contains( "settings.accelerators" ) )
            {
                owner.accelerators.reloadAccelerators();
            }

            if ( changedSections.contains( "settings.toolbar" ) )
            {
                owner.uiConfig.reloadToolBars();
            }

            if ( changedSections.contains( "settings.preferences" ) )
            {
                owner.settings.reloadPreferences();
            }
        }
        catch ( IOException e )
        {
            // ignore
        }
    }
}
