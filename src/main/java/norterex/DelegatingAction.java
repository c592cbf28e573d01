package norterex;

import org.jetbrains.annotations.NotNull;

/** Command execution is delegated to a different action. */
public class DelegatingAction extends UiAction {
    private final UiAction delegate;

    public DelegatingAction(@NotNull UiAction delegate) {
        this.delegate = delegate;
    }

    /**
     * Running this action runs the delegate's clearWidget; this action's own state plays no part
     * in execution.
     */
    @Override
    protected void executeAction() {
        delegate.performWithoutWidget();
    }
}
