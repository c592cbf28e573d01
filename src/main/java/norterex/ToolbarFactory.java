/*
 * Creates a toolbar control, either the custom ToolbarComposite or a native SWT ToolBar as chosen
 * by system properties read at class load, and fills it through a ToolbarContainer. The factory
 * keeps the control and a shell-mode flag. Each build or applyTo creates a new container over the
 * same control: a ToolBarFactory for a ToolBar, a DelegatingToolbarBuilder otherwise. Shell mode
 * also serves as the container's hidable flag, except in buildFor.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.jetbrains.annotations.NotNull;

public class ToolbarFactory {
	private static final boolean useOwnToolbar = SystemProps.getBooleanProperty( "ui.toolbar.own", true );
	/**
	 * Shell toolbars read ui.toolbar.own.shell, falling back to ui.toolbar.own with a default of
	 * true everywhere but Mac, unlike the plain default above. Vertical toolbars follow
	 * useOwnToolbar unless ui.toolbar.own.vertical is set.
	 */
	private static final boolean useOwnShell = SystemProps.getBooleanProperty( "ui.toolbar.own.shell", SystemProps.getBooleanProperty( "ui.toolbar.own", !Platform2.isMac() ) );
	private static final boolean useOwnVertical = SystemProps.getBooleanProperty( "ui.toolbar.own.vertical", useOwnToolbar );

	@NotNull
	public static ToolbarFactory forComposite( @NotNull Composite parent ) {
		final Composite control = useOwnToolbar ? new ToolbarComposite( parent, false, true ) : new ToolBar( parent, SWT.FLAT | SWT.NO_FOCUS );

		return new ToolbarFactory( control, false );
	}

	@NotNull
	public static ToolbarFactory forShell( @NotNull Shell parent ) {
		if ( useOwnShell ) {
			ToolbarComposite toolbar = new ToolbarComposite( parent, true, true );
			ThemeHelper.setSkinClass( "shell", toolbar );
			return new ToolbarFactory( toolbar, true );
		} else {
			// A native shell toolbar reuses the one the shell already has and creates one only if
			// there is none.
			ToolBar toolbar = parent.getToolBar();
			if ( toolbar == null ) {
				toolbar = new ToolBar( parent, SWT.FLAT );
			}
			ThemeHelper.setSkinClass( "shell", toolbar );
			return new ToolbarFactory( toolbar, true );
		}
	}

	@NotNull
	public static Control createShellControl( @NotNull ToolBarStructure structure, @NotNull ActionLookup lookup, @NotNull Shell parent ) {
		final ToolbarFactory builder = ToolbarFactory.forShell( parent );
		builder.applyTo( structure, lookup );
		return builder.getControl();
	}

	@NotNull
	public static Control createControlWithItems( @NotNull Composite parent, final @NotNull UiAction... actions ) {
		return createControl( parent, builder -> {
			for ( UiAction action : actions ) {
				builder.addValidatedItem( action );
			}
		} );
	}

	@NotNull
	public static Control createControl( @NotNull Composite parent, ToolbarContentBuilder content ) {
		// Toolbars from createControl are vertical and built in non-shell mode, so their container
		// is not hidable.
		final Composite toolbar = useOwnVertical ? new ToolbarComposite( parent, false, false ) : new ToolBar( parent, SWT.FLAT | SWT.NO_FOCUS | SWT.VERTICAL );
		final ToolbarFactory builder = new ToolbarFactory(toolbar, false );
		builder.build( content );
		return builder.getControl();
	}
	
	private final Control control;
	private final boolean shellMode;

	private ToolbarFactory( Control control, boolean shellMode ) {
		this.control = control;
		this.shellMode = shellMode;
	}

	public Control getControl() {
		return control;
	}

	public void applyTo( @NotNull ToolBarStructure structure, @NotNull ActionLookup lookup ) {
		structure.addFiltered( createContainer( shellMode ), lookup );
	}

	public void build( @NotNull ToolbarContentBuilder buildTool ) {
		buildTool.build( createContainer( shellMode ) );
	}

	public void buildFor( boolean hidable, @NotNull ToolbarContentBuilder buildTool ) {
		createContainer( hidable ).build( buildTool );
	}

	public void setControlVisible( boolean visible ) {
		control.setVisible( visible );
	}

	public void setMenu( @NotNull Menu menu ) {
		final Menu oldMenu = control.getMenu();
		control.setMenu( menu );
		// The replaced menu is disposed after the new one is set.
		if ( oldMenu != null ) oldMenu.dispose();
	}

	@NotNull
	private ToolbarContainer createContainer( final boolean hidable ) {
		if ( control instanceof ToolBar ) {
			return new ToolBarFactory( (ToolBar)control, hidable, shellMode );
		} else {
			return new DelegatingToolbarBuilder( (ToolbarComposite)control, hidable, shellMode );
		}
	}
}
