package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the annotation columns of a file and tells listeners about the view.
 */
public interface ColumnPanel {
    void addListener(@NotNull ViewListener listener);

    void showNodes(@NotNull AnnotateModel model);
}
