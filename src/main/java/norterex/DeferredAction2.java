/*
 * Runs a stored setup routine against a stored dialog parent each time the UI action fires; both
 * are fixed at construction and rejected if null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DeferredAction2 extends UiAction {
    private final SetupRunner setup;
    private final DialogParent context;

    public DeferredAction2(@NotNull SetupRunner setup, @NotNull DialogParent context) {
        if (setup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.setup = setup;
        this.context = context;
    }

    /**
     * Every execution reruns setup with the same context.
     */
    @Override
    protected void executeAction() {
        setup.run(context);
    }
}
