package norterex;

import java.util.Iterator;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context menu of a repository tree, in the project windows and in the log window: the
 * repository actions, the tools that take a repository, and the Move To submenu that puts the
 * selected repositories and groups into a group.
 */
public final class MoveToMenu extends ToolContextMenu {

    private final ToolActionFactory3 toolActionFactory;
    private final RepositoryStateTracker selection;
    private final ClientContext repositories;
    private final DialogParent dialogParent;

    public MoveToMenu(@NotNull ActionLookup lookup, @NotNull ToolRegistry toolRegistry, boolean logWindow, @NotNull ToolActionFactory3 toolActionFactory,
                      @NotNull RepositoryStateTracker selection, @NotNull ClientContext repositories, @NotNull DialogParent dialogParent) {
        super(lookup, toolRegistry);
        this.toolActionFactory = toolActionFactory;
        this.selection = selection;
        this.repositories = repositories;
        this.dialogParent = dialogParent;
    }

    @Override
    protected void populate(@NotNull MenuAccessor menu, @Nullable Point mouseInfo) {
        menu.addItem(ActionIds.repositoryOpen);
        menu.addItem(ActionIds.repositoryOpenInNewWindow);
        addTools(menu);
        menu.addSeparator();

        menu.addItem(ActionIds.repositoryClose);
        menu.addItem(ActionIds.repositoryFavorite);
        menu.addItem(ActionIds.repositoryRename);

        // A null item stands for a separator; the submenu is removed again when no repository is
        // selected.
        MenuAccessor moveTo = menu.getSubmenu("Move To");
        for (Iterator iterator = GroupTreeBuilder.buildItems(selection, repositories, dialogParent).iterator(); iterator.hasNext();) {
            ContextAction item = (ContextAction) iterator.next();
            if (item == null) {
                moveTo.addSeparator();
            } else {
                addItem(item, moveTo.getMenu());
            }
        }
        moveTo.getMenu().disposeIfEmpty();
        menu.addSeparator();

        menu.addItem(ActionIds.repositoryRemove);
    }

    /**
     * Builds a tool item only for tools that take the repository.
     */
    @Override
    @Nullable
    protected ContextAction createToolItem(@NotNull EditorSetting tool) {
        if (!tool.usesRepositoryTokens()) {
            return null;
        }

        ContextAction result = toolActionFactory.createToolAction(tool);
        if (result == null) {
            return null;
        }

        // The leading space indents tool items under the open entries.
        result.setName(" " + result.getName());
        return result;
    }
}
