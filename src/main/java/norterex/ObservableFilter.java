package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Connects the handler through which a ref tree reads and changes its ref states to the selection
 * model that holds them.
 */
public final class ObservableFilter {

    private ObservableFilter() {
    }

    public static void connect(@NotNull ObservableHandler handler, @NotNull RefreshableModel model) {
        handler.setModel(model);
    }
}
