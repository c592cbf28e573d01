package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Placeholder control that takes no space: zero preferred height, no layout and ignores all
 * events.
 */
class EmptyControl extends MarkerControl {
    public EmptyControl(Composite parent) {
        super(parent);
    }

    @Override
    public void layout() {
    }

    @Override
    public int getPreferredHeight() {
        return 0;
    }

    @Override
    protected void handleEvent(@NotNull Event event) {
    }
}
