package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a file chooser does with the chosen file before it accepts it, e.g. check that it exists
 * or create it; the sink is told whether the file may be taken.
 */
public interface FileAction {
    void resolve(@Nullable File file, boolean async, @NotNull DialogParent parent, @NotNull ChangeSink callback);
}
