package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the given name to the dock manager when performed.
 */
public final class NamedActionRunner extends UiAction {
    @NotNull
    private final String name;
    @NotNull
    private final DockManager handler;

    /**
     * Both arguments are kept as given; the name is resolved by the dock manager only when the
     * action runs.
     */
    public NamedActionRunner(@NotNull String name, @NotNull DockManager handler) {
        this.name = name;
        this.handler = handler;
    }

    @Override
    protected void executeAction() {
        // Activates whatever the dock manager has registered under this name.
        handler.activate(name);
    }
}
