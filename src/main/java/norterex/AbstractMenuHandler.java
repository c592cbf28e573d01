package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link PopupMenuShower} that builds its menu through a {@link MenuBuilder} and shows it unless it is empty.
 */
public abstract
class AbstractMenuHandler implements PopupMenuShower {
    /**
     * Build menu.
     */
    protected abstract void buildMenu( @NotNull MenuBuilder mb );

    protected AbstractMenuHandler() {
    }

    @Override
    public final void showAt( @NotNull final Menu menu, @Nullable final Point at ) {
        // The passed menu is wrapped without clearing; a handler that adds nothing leaves the menu
        // unshown, so empty context menus never pop up.
        final MenuBuilder mb = new MenuBuilder( false, menu );
        buildMenu( mb );
        if ( !mb.isEmpty() ) {
            mb.getMenu().setVisible(true);
        }
    }

    @Override
    public void releaseMenu( @NotNull final Menu menu ) {
        // Intentionally not implemented
    }
}
