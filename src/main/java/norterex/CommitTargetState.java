package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The log graph that the go-to-parents and go-to-children actions work on: its rows and its
 * row selection.
 */
public interface CommitTargetState {

    /**
     * The rows of the graph shown, in their order.
     */
    @NotNull
    List getRows();

    void select(@NotNull LogRow row);
}
