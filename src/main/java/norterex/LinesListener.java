/*
 * Called with a menu builder and the annotation list when lines change.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface LinesListener {
    void onLinesChanged(final MenuBuilder lines, @NotNull final List annotations);
}
