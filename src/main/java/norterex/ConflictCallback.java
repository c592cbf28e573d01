/*
 * Hooks a save task uses to build the index content, refresh views, write the working-tree file
 * and report the end of the save.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface ConflictCallback {
    @NotNull
    IndexState createState();

    void refresh();

    void writeFile(@NotNull File file) throws IOException;

    void finish(boolean skipCallback);
}
