/*
 * Radio state that is current when the view style is automatic; choosing it resets the style,
 * after which the base class marks it selected and refreshes the table and context. Both overrides
 * cast to RepoContext and delegate to the base logic.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SimpleStateTask extends AbstractStateTask {
    SimpleStateTask(ViewOptions options, RepoContext context, RepositoryTreeTable table) {
        super(options, context, table);
    }

    protected boolean checkState(ViewOptions options) {
        return options.isStyleAuto();
    }

    protected void applyState(ViewOptions options) {
        options.resetStyle();
    }

    protected boolean isApplicableTo(@NotNull Object selectable) {
        if (selectable == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return super.updateSelection((RepoContext) selectable);
        }
    }

    protected void performOn(@NotNull Object context) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            super.runAction((RepoContext) context);
        }
    }
}
