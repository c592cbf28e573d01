/*
 * Hooks the macOS application menu that SWT exposes through the display's system menu. It relabels
 * About and Quit with the application name. Selections of About and Preferences go to the subclass
 * callbacks, and Quit goes to the frame manager. Subclasses implement onAbout and onPreferences,
 * and may insert extra items after Preferences by overriding addMenuItems.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

public abstract class MacApplicationMenu {
    protected abstract void onAbout();
    protected abstract void onPreferences();

    protected MacApplicationMenu()
    {
    }

    public final void installMenu(@NotNull String name, @NotNull FrameManager manager, @NotNull Display display)
    {
        Menu appMenu = display.getSystemMenu();
        if (appMenu == null) {
            // getSystemMenu gives null where no system menu exists; that is treated as a setup
            // error.
            throw new RegistrationException("no system menu supported");
        }

        MenuItem about = findMenuItemById(appMenu, SWT.ID_ABOUT);
        about.setText("About " + name);

        MenuItem preferences = findMenuItemById(appMenu, SWT.ID_PREFERENCES);

        // Extra items are inserted directly after Preferences.
        addMenuItems(appMenu, appMenu.indexOf(preferences) + 1);

        MenuItem quit = findMenuItemById(appMenu, SWT.ID_QUIT);
        quit.setText("Quit " + name);

        Listener listener = e -> {
            if (e.widget == about) {
                onAbout();
            }
            else if (e.widget == preferences) {
                onPreferences();
            }
            else if (e.widget == quit) {
                // Vetoing the event stops SWT from quitting on its own, leaving shutdown to the
                // frame manager's exit request.
                e.doit = false;
                LoggerFactory.getLogger("osx.applicationMenu").info("exit request");
                manager.requestExit();
            }
        };
        about.addListener(SWT.Selection, listener);
        preferences.addListener(SWT.Selection, listener);
        quit.addListener(SWT.Selection, listener);
    }

    protected void addMenuItems(Menu appMenu, int index)
    {
    }

    private static MenuItem findMenuItemById(Menu appMenu, int id)
    {
        for (MenuItem menuItem : appMenu.getItems()) {
            if (menuItem.getID() == id) {
                return menuItem;
            }
        }

        // Each of the three IDs must exist in the system menu, or installMenu fails here.
        throw new RegistrationException("No menu item with ID " + id + " found.");
    }
}
