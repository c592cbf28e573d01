/*
 * Refresh view that enables or disables, according to the busy flag, both the dialog's control for
 * the given page and the dialog's button bar.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ViewFilterAction extends ControlRefreshView {
    private final WizardPage filter;
    private final WizardDialog tree;
    private ControlEnabler filterHelper;

    public ViewFilterAction(final boolean isDown,
                            @NotNull final WizardPage filter,
                            @NotNull final WizardDialog tree,
                            @NotNull final TaskContext context) {
        super(context, isDown, tree);
        this.filter = filter;
        this.tree = tree;
    }

    @Override
    protected void setBusy(final boolean enabled) {
        // The ControlEnabler is built lazily on the first call, so getControl is first called at
        // that point rather than in the constructor.
        if (filterHelper == null) {
            filterHelper = new ControlEnabler(tree.getControl(filter));
        }

        filterHelper.setEnabled(enabled);
        tree.getButtonBar().setEnabled(enabled);
    }
}
