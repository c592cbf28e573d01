/*
 * Receives a commit selection, flagged for history and scrolling, with an optional file to select.
 */
package norterex;

import java.io.File;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface CommitSelectionTarget {
    void notifySelection(boolean forHistory, @NotNull Collection commits, boolean scrollTo, @Nullable File selectFile);
}
