/*
 * Builds tool menu entries for the pane by asking its view to create an action for each qualifying
 * tool.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryPaneToolMenuBuilder
        extends ToolMenuBuilder {

    final RepositoryPane pane;

    RepositoryPaneToolMenuBuilder(RepositoryPane pane, ToolRegistry registry) {
        super(registry);
        this.pane = pane;
    }

    @Nullable
    @Override
    protected ContextAction createToolItem(@NotNull EditorSetting tool) {
        // A tool qualifies if it uses file tokens, uses repository tokens, or has no tokens except
        // dialogs; any other tool gets null.
        if (!tool.usesFileTokens() && !tool.usesRepositoryTokens() && !tool.hasNoTokensExceptDialogs()) {
            return null;
        }
        return pane.view.createToolAction(tool);
    }

}
