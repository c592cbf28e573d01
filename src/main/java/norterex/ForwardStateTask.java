/*
 * Radio state that counts as current when the view options report the index anchor. Choosing it
 * sets the tree style and, when the compare panel reports ignoring whitespace, switches the
 * compare mode to index against HEAD.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ForwardStateTask extends AbstractStateTask {
    final ConflictMergePanel options;

    ForwardStateTask(ViewOptions viewOptions, RepoContext context, RepositoryTreeTable table, ConflictMergePanel options) {
        super(viewOptions, context, table);
        this.options = options;
    }

    /**
     * The check and applyState touch different options; after applying, runAction marks the entry
     * selected without checking again.
     */
    protected boolean checkState(ViewOptions viewOptions) {
        return viewOptions.isIndexAnchor();
    }

    protected void applyState(ViewOptions viewOptions) {
        viewOptions.setStyleTree();
        // The compare type is changed only while it is selected automatically.
        if (this.options.isIgnoringWhitespace()) {
            this.options.setMode(CompareType.INDEX_VS_HEAD);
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
