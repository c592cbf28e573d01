package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * Informed when the active shell changes.
 */
public
interface ShellActivationListener {
    /**
     * @param prev  the previously active shell or {@code null}.
     * @param next  the currently active shell or {@code null}.
     */
    public
    void shellActivationChanged( @Nullable Shell prev, @Nullable Shell next );
}
