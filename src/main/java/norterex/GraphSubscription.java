package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Connects a build state to a task handle: isDone asks the handle whether it accepts the state,
 * and accept stores new history options and then calls fail on the handle.
 */
class GraphSubscription implements LogListener {

    final TaskHandle callback;
    final GraphBuildState state;
    final GraphTree tree;

    GraphSubscription(GraphTree tree, TaskHandle callback, GraphBuildState state) {
        this.tree = tree;
        this.callback = callback;
        this.state = state;
    }

    @Override
    public boolean isDone() {
        return callback.accepts(state);
    }

    @Override
    public void accept(@NotNull HistoryModel newOptions) {
        // Locks the same monitor as the state's synchronized getters, so getCount sees the new
        // options.
        synchronized (state) {
            state.options = newOptions;
        }

        callback.fail();
    }
}
