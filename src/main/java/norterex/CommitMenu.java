package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context menu for files in the commit view: tools, change actions, LFS, submodule and copy
 * actions.
 */
public final class CommitMenu extends ToolContextMenu {

    private final ToolActionFactory3 actionFactory;

    public CommitMenu(ActionLookup lookup, ToolRegistry toolRegistry, ToolActionFactory3 actionFactory) {
        super(lookup, toolRegistry);
        this.actionFactory = actionFactory;
    }

    @Override
    protected void populate(@NotNull MenuAccessor menu, @Nullable Point mouseInfo) {
        // Tools are added only when the open item is present, so they sit next to it.
        if (menu.removeItem(ActionIds.open)) {
            addTools(menu);
        }

        menu.removeItem(ActionIds.showChanges);
        menu.removeItem(ActionIds.log);
        menu.removeItem(ActionIds.annotate);
        menu.removeItem(ActionIds.investigate);
        menu.clear();

        menu.removeItem(ActionIds.commit);
        menu.removeItem(ActionIds.stashSaveSelection);
        menu.clear();

        // The LFS submenu is removed again if none of its items apply.
        final MenuAccessor lfsSubMenu = menu.getSubmenu("LFS");
        lfsSubMenu.removeItem(ActionIds.lfsTrack);
        lfsSubMenu.removeItem(ActionIds.lfsLock);
        lfsSubMenu.removeItem(ActionIds.lfsUnlock);
        lfsSubMenu.getMenu().disposeIfEmpty();

        menu.removeItem(ActionIds.submoduleInit);
        menu.removeItem(ActionIds.submoduleRegister);
        menu.removeItem(ActionIds.fetch);
        menu.removeItem(ActionIds.stage);
        menu.removeItem(ActionIds.unstage);
        menu.removeItem(ActionIds.indexEditor);
        menu.removeItem(ActionIds.rename);
        menu.clear();

        menu.removeItem(ActionIds.conflictSolver);
        menu.removeItem(ActionIds.resolve);
        menu.clear();

        menu.removeItem(ActionIds.ignore);
        menu.removeItem(ActionIds.assumeUnchangedToggle);
        menu.removeItem(ActionIds.skipWorkTree);
        menu.removeItem(ActionIds.submoduleReset);
        menu.removeItem(ActionIds.discard);
        menu.removeItem(ActionIds.remove);
        menu.removeItem(ActionIds.delete);
        menu.removeItem(ActionIds.submoduleDeactivate);
        menu.removeItem(ActionIds.submoduleDeinit);
        menu.removeItem(ActionIds.submoduleUnregister);
        menu.clear();

        menu.removeItem(ActionIds.copyName);
        menu.removeItem(ActionIds.copyPath);
        menu.removeItem(ActionIds.copyRelativePath);
        menu.clear();

        menu.removeItem(ActionIds.selectDirectory);
        menu.removeItem(ActionIds.selectRoot);
    }

    /**
     * Builds a tool item only for editor settings that take file arguments and are not turned off
     * for files.
     */
    @Override
    @Nullable
    protected ContextAction createToolItem(@NotNull EditorSetting editorSetting) {
        if (!editorSetting.usesFileTokens())
            return null;
        if (Boolean.FALSE.equals(editorSetting.getForFiles()))
            return null;

        ContextAction result = actionFactory.createToolAction(editorSetting);
        if (result == null)
            return null;

        final String name = result.getName2();
        // The leading space indents tool items under the open entry.
        result.setName(" " + name);
        return result;
    }
}
