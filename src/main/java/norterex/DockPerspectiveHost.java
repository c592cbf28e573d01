/*
 * Pairs a DockManager with a PerspectiveStore so a dock layout can be kept as text. addPanel hands
 * panels to the manager. loadLayout picks the stored layout if it parses, validates and matches
 * the manager's controls; otherwise it uses the subclass's default layout, and in both cases it
 * applies the result through the overridable applyLayout. saveLayout turns the manager's current
 * layout back into text through LayoutParser and writes it to the store.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A {@link DockManager} with persistence.
 */
public abstract
class DockPerspectiveHost {
    private static final Logger2 LOG = LoggerFactory.getLogger( "q.dock.perspective" );

    @NotNull
    protected abstract DockLayout createDefaultLayout();


    private final DockManager dockManager;
    private final PerspectiveStore store;

    protected DockPerspectiveHost(
        @NotNull final Composite parent, @NotNull final PerspectiveStore store
    ) {
        this.store = store;
        this.dockManager = new DockManager( parent );
    }


    public final void addPanel( @NotNull final FocusGroupPanel panel ) {
        this.dockManager.registerControl( panel );
    }

    public final void loadLayout() {
        DockLayout layout = null;

        // A null result means the store has nothing saved, and the default layout is used.
        final String le = this.store.load();
        if ( le != null ) {
            try {
                layout = LayoutParser.parseLayout( le );
                layout.validate();
            } catch ( final IOException ex ) {
                LOG.error( "Could not parse layout '" + le + "'", ex );
                layout = null;
            }
        }

        // Even a layout that parses cleanly is dropped if the manager reports that it does not
        // match its controls.
        if ( layout == null || !this.dockManager.layoutMatchesControls( layout ) ) {
            layout = this.createDefaultLayout();
        }

        this.applyLayout( layout );
    }

    /**
     * Allow subclasses to finetune the layout.
     */
    protected
    void applyLayout( final DockLayout layout ) {
        this.dockManager.setLayout( layout );
    }


    public final Composite getComposite() {
        return this.dockManager.getComposite();
    }

    public final void saveLayout() {
        // detachActive runs before getLayout, so the saved text reflects the manager's state after
        // that call.
        this.dockManager.detachActive();
        this.store.save( LayoutParser.toText( this.dockManager.getLayout() ) );
    }


    /**
     * Each item factory wraps the same dock manager in a new action object per call.
     */
    public final UiAction createNamedItem( @NotNull final String name ) {
        return new NamedActionRunner( name, this.dockManager );
    }

    public final UiAction createTitleItem() {
        return new RegisterShortcutAction( this.dockManager );
    }

    public final UiAction createToggleItem() {
        return new ToggleShortcutAction( this.dockManager );
    }
}
