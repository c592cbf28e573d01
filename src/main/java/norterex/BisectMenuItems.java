package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the bisect items of the commit context menu. Each action is added to the given list and
 * registered on the node, so the menu can unregister it once it has been shown.
 */
final class BisectMenuItems {

    private BisectMenuItems() {
    }

    @NotNull
    static UiAction createMarkGood(@NotNull TextSource2 commit, @NotNull RepositoryNode node, @NotNull ViewActionContext context, @NotNull List actions) {
        MarkGoodAction action = new MarkGoodAction(node, context, actions, commit);
        // Registered only now, after the revision is set, so the first state check sees it.
        action.register();
        return action;
    }

    @NotNull
    static UiAction createMarkBad(@NotNull TextSource2 commit, @NotNull RepositoryNode node, @NotNull ViewActionContext context, @NotNull List actions) {
        MarkBadAction action = new MarkBadAction(node, context, actions, commit);
        action.register();
        return action;
    }
}
