/*
 * Holds the working tree and index mode for the log. A default mode is persisted as
 * log.wtIndex.onDemand, and an optional pending mode overrides it until it is cleared. Listeners
 * fire only when setMode or commitPendingMode change the chosen mode. When inactive, getMode
 * returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WtIndexSettings
{
    /**
     * Read once when the class loads; later changes to the property don't reach this flag or any
     * instance.
     */
    public static final boolean enabled = new WorkingTreeStateProperty().getValue();

    private final Settings config;
    private final boolean active;

    private final ListenerList listeners;
    private WtIndexMode defaultMode;
    private WtIndexMode pendingMode;

    public WtIndexSettings( Settings config, boolean active )
    {
        this.config = config;

        // Active only when the caller asks for it and the global property allows it.
        this.active = active && enabled;

        this.listeners = new ListenerList();
        // If the setting is absent, the default mode is on-demand.
        this.defaultMode = config.getBoolean( "log.wtIndex.onDemand", true )
            ? WtIndexMode.ondemand
            : WtIndexMode.permanent;
    }

    public boolean isEnabled()
    {
        return active;
    }

    @Nullable
    public WtIndexMode getMode()
    {
        if ( !active ) {
            return null;
        }
        return pendingMode != null ? pendingMode : defaultMode;
    }

    public void setMode( @NotNull WtIndexMode mode, boolean pending )
    {
        boolean changed;
        if ( !pending ) {
            // switch the default mode
            boolean newDefault = mode == this.defaultMode && this.pendingMode == null
                || this.pendingMode == mode;
            changed = !newDefault;
            if ( changed ) {
                this.defaultMode = mode;
                this.pendingMode = null;
                config.setBoolean( "log.wtIndex.onDemand", mode == WtIndexMode.ondemand );
            }
        }
        else {
            // switch pending mode
            changed = mode != pendingMode;
            if ( changed ) {
                this.pendingMode = mode;
            }
        }

        if ( changed ) {
            listeners.fire( this );
        }
    }

    public boolean commitPendingMode()
    {
        if ( pendingMode == null ) {
            return false;
        }

        // Computed before clearing: dropping the pending mode falls back to the default. Listeners
        // fire, and true is returned, only if that differs.
        boolean changed = pendingMode != defaultMode;

        pendingMode = null;

        if ( changed ) {
            listeners.fire( this );
        }

        return changed;
    }

    public void addListener( @NotNull DateChangeListener listener )
    {
        listeners.add( listener );
    }
}
