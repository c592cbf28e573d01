/*
 * Radio state that counts as current when the view hides index-only nodes. Choosing it sets the
 * flat style and, when the compare panel reports ignoring whitespace, switches the compare mode to
 * working tree against index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BackwardStateTask extends AbstractStateTask {
    final ConflictMergePanel options;

    BackwardStateTask(ViewOptions viewOptions, RepoContext context, RepositoryTreeTable table, ConflictMergePanel options) {
        super(viewOptions, context, table);
        this.options = options;
    }

    /**
     * The check reads the index-only flag, while applyState changes the style; runAction then
     * marks the entry selected without checking again.
     */
    protected boolean checkState(ViewOptions viewOptions) {
        return viewOptions.isIndexOnlyNodeHidden();
    }

    protected void applyState(ViewOptions viewOptions) {
        viewOptions.setStyleFlat();
        // The compare type is changed only while it is selected automatically.
        if (this.options.isIgnoringWhitespace()) {
            this.options.setMode(CompareType.WORKING_TREE_VS_INDEX);
        }

    }

    /**
     * Casts to RepoContext and reuses the base-class selection logic.
     */
    protected boolean isApplicableTo(@NotNull Object selectable) {
        if (selectable == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return super.updateSelection((RepoContext) selectable);
        }
    }

    /**
     * Casts to RepoContext and reuses the base-class apply-and-refresh sequence.
     */
    protected void performOn(@NotNull Object context) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            super.runAction((RepoContext) context);
        }
    }
}
