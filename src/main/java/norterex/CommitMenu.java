/*
 * Builds the context menu for changed files by adding action items in groups split by separators,
 * with an LFS submenu in the middle. Tool entries are added through the inherited addTools, but
 * only when the open item itself was added. createToolItem picks which editor settings become tool
 * items, lets the injected factory build each one, and prefixes its name with a space.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitMenu extends ToolContextMenu {

    private final ToolActionFactory3 actionFactory;

    public CommitMenu(ActionLookup lookup, ToolRegistry toolRegistry, ToolActionFactory3 actionFactory) {
        super(lookup, toolRegistry);
        this.actionFactory = actionFactory;
    }

    @Override
    protected void populate(@NotNull MenuAccessor menu, @Nullable Point mouseInfo) {
        // addItem reports whether the item was added, so the tool entries follow the open entry
        // only when the open entry is present.
        if (menu.addItem(ActionIds.open)) {
            addTools(menu);
        }

        menu.addItem(ActionIds.showChanges);
        menu.addItem(ActionIds.log);
        menu.addItem(ActionIds.annotate);
        menu.addItem(ActionIds.investigate);
        menu.addSeparator();

        menu.addItem(ActionIds.commit);
        menu.addItem(ActionIds.stashSaveSelection);
        menu.addSeparator();

        // The LFS items go into a named submenu instead of the main menu.
        final MenuAccessor lfsSubMenu = menu.getSubmenu("LFS");
        lfsSubMenu.addItem(ActionIds.lfsTrack);
        lfsSubMenu.addItem(ActionIds.lfsLock);
        lfsSubMenu.addItem(ActionIds.lfsUnlock);
        // The submenu is disposed when none of its three items was added, so no empty LFS entry is
        // left behind.
        lfsSubMenu.getMenu().disposeIfEmpty();

        menu.addItem(ActionIds.submoduleInit);
        menu.addItem(ActionIds.submoduleRegister);
        menu.addItem(ActionIds.fetch);
        menu.addItem(ActionIds.stage);
        menu.addItem(ActionIds.unstage);
        menu.addItem(ActionIds.indexEditor);
        menu.addItem(ActionIds.rename);
        menu.addSeparator();

        menu.addItem(ActionIds.conflictSolver);
        menu.addItem(ActionIds.resolve);
        menu.addSeparator();

        menu.addItem(ActionIds.ignore);
        menu.addItem(ActionIds.assumeUnchangedToggle);
        menu.addItem(ActionIds.skipWorkTree);
        menu.addItem(ActionIds.submoduleReset);
        menu.addItem(ActionIds.discard);
        menu.addItem(ActionIds.remove);
        menu.addItem(ActionIds.delete);
        menu.addItem(ActionIds.submoduleDeactivate);
        menu.addItem(ActionIds.submoduleDeinit);
        menu.addItem(ActionIds.submoduleUnregister);
        menu.addSeparator();

        menu.addItem(ActionIds.copyName);
        menu.addItem(ActionIds.copyPath);
        menu.addItem(ActionIds.copyRelativePath);
        menu.addSeparator();

        menu.addItem(ActionIds.selectDirectory);
        menu.addItem(ActionIds.selectRoot);
    }

    @Override
    @Nullable
    protected ContextAction createToolItem(@NotNull EditorSetting editorSetting) {
        // Settings whose command does not use file tokens give no item, and null tells the caller
        // to skip them.
        if (!editorSetting.usesFileTokens())
            return null;
        // Boolean.FALSE.equals lets a null getForFiles through, so only an explicit false excludes
        // the setting.
        if (Boolean.FALSE.equals(editorSetting.getForFiles()))
            return null;

        ContextAction result = actionFactory.createToolAction(editorSetting);
        // The factory may decline a setting, and that null is passed on unchanged.
        if (result == null)
            return null;

        final String name = result.getName();
        // The name gets one leading space; for example, 'Diff' becomes ' Diff'.
        result.setName(" " + name);
        return result;
    }
}
