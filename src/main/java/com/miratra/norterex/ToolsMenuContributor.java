/*
 * Exit and menu hook for the application's top-level windows. Before frames close, it may store
 * which window kind should open at the next start, and it refreshes the reopen-at-startup list;
 * after all frames close, it saves settings. buildMenu assembles an action context with
 * new-window, the two repository actions and documentation, and fills the remaining menu-bar ids
 * with placeholders through ToolItemFactory. It then builds the menu with a tools submenu and a
 * windows submenu.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.BooleanProperty;

import java.util.List;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

import norterex.ActionContext4;
import norterex.ActionIds;
import norterex.ActionRegistry2;
import norterex.AppLocations;
import norterex.ContentFrame;
import norterex.DialogParent;
import norterex.EditorSetting;
import norterex.ExitHandler;
import norterex.FrameManager;
import norterex.LogView4;
import norterex.MenuBuilder2;
import norterex.MenuContributor;
import norterex.MenuFactory;
import norterex.MissingRepositoryAction;
import norterex.OpenDocumentationAction;
import norterex.RefreshRegistry;
import norterex.RepositoryPane;
import norterex.SettingsRegistry;
import norterex.SubMenuBuilder;
import norterex.ToolRegistry;
import norterex.UiThread;

final class ToolsMenuContributor extends ExitHandler {
	private final RefreshRegistry menuContext;
	private final ActionRegistry2 selectionProvider;
	private static final BooleanProperty preferLogOrWorkingTreeAuto = new PreferLogOrWorkingTreeProp();
    final UpdateManager context;

    public ToolsMenuContributor(@NotNull UpdateManager context, @NotNull RefreshRegistry menuContext, @NotNull ActionRegistry2 selectionProvider) {
        super(AppLocations.getSecondaryPath());
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (menuContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (selectionProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        this.context = context;
        this.menuContext = menuContext;
        this.selectionProvider = selectionProvider;
    }

    @Override
    public void onAllFramesClosed() {
        context.getAppContext().saveAll();
    }

    @Override
    public void beforeFramesClose(FrameManager frameManager) {
        // Only frames that are MissingRepositoryAction instances count. A RepositoryPane counts
        // only when isAvailable() is true, and a LogView4 always counts.
        if (preferLogOrWorkingTreeAuto.getValue()) {
            boolean hasWorkingTree = false;
            boolean hasLog = false;
            for (ContentFrame frame : frameManager.getFrames()) {
                if (frame instanceof MissingRepositoryAction) {
                    if (frame instanceof RepositoryPane) {
                        if (((RepositoryPane) frame).isAvailable()) {
                            hasWorkingTree = true;
                        }
                    } else if (frame instanceof LogView4) {
                        hasLog = true;
                    }
                }
            }
            // The preference changes only when exactly one kind is open. Only logs stores true,
            // only available working trees store false, and both or neither leave it unchanged.
            if (hasWorkingTree != hasLog) {
                context.getAppContext().getSettings().getProjectSettings().setPreferLogWindow(hasLog);
            }
        }
        // The reopen list is updated once if at least one such frame exists, whether or not the
        // preference property is on.
        for (ContentFrame frame : frameManager.getFrames()) {
            if (frame instanceof MissingRepositoryAction) {
                context.getRepositories().updateReopenAtStartup();
                break;
            }
        }
    }

    @Override
    public void buildMenu(@NotNull Menu menu, FrameManager frameManager) {
        if (menu == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        DialogParent dialogParent = UiThread.getDisplay().getRootParent();
        // This local shadows the context field; this.context still refers to the UpdateManager.
        ActionContext4 context = new ActionContext4(this.selectionProvider, this.menuContext, this.context.getAppContext().getAccelerators().getProjectAccelerators());
        context.addItemAction(ActionIds.newWindow, this.context.getActionFactory().createNewWindowAction());
        context.addItemAction(ActionIds.repositoryAdd, new ShowLogWindowAction(this, dialogParent));
        context.addItemAction(ActionIds.repositoryClone, new ShowWorkingTreeAction(this, dialogParent));
        context.addItemAction(ActionIds.openDocumentation, new OpenDocumentationAction(dialogParent));
        MenuFactory menuFactory = this.context.getServiceLocator().getViewModel();
        MenuBuilder2 menuBar = menuFactory.getMenuBar();
        // The visitor runs before attach and buildMenu, so each id on the menu bar already has an
        // action, real or placeholder, by the time the menu is built.
        menuBar.visitItems(new ToolItemFactory(this, menuFactory, context));
        context.attach();
        MenuContributor toolsMenu = createSubmenu("tools", this.context.getAppContext().getToolRegistry(), frameManager);
        menuBar.buildMenu(context.requireActions(), toolsMenu, menu);
    }

    private MenuContributor createSubmenu(String key, ToolRegistry toolRegistry, final FrameManager frameManager) {
        SettingsRegistry result = new SettingsRegistry();
        // Each tool becomes a plain label carrying its name; the callback receives the submenu as
        // an Object and casts it.
        result.register(key, o -> {
            SubMenuBuilder submenu = (SubMenuBuilder) o;
            for (EditorSetting setting : (List<EditorSetting>) toolRegistry.getTools()) {
                submenu.addLabel(setting.getName());
            }
        });
        result.register("windows", new WindowsMenuListener(this, frameManager));
        return result;
    }
}
