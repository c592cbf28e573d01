/*
 * Builds the ignore-file tree's context menu from an optional reveal action and a copy action,
 * both added as non-default entries.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditIgnoreActionGroup extends AbstractMenuHandler {
    final EditIgnoreFileDialog owner;
    final ContextAction first;
    final ContextAction second;

    EditIgnoreActionGroup(EditIgnoreFileDialog owner, ContextAction first, ContextAction second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    protected void buildMenu(@NotNull MenuBuilder builder) {
        // first is null when the FileRevealer does not support revealing, and the menu then holds
        // only second, which is added without a check.
        if (first != null) {
            builder.addNonDefault(first);
        }

        builder.addNonDefault(second);
    }
}
