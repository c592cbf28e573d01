package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Placeholder control that takes no space: zero content width, nothing to refresh and paints
 * nothing.
 */
class EmptyControl extends MarkerControl {
    public EmptyControl(Composite parent) {
        super(parent);
    }

    @Override
    public void refresh() {
    }

    @Override
    public int getContentWidth() {
        return 0;
    }

    @Override
    protected void paintContent(@NotNull Event event) {
    }
}
