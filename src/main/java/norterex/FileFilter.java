package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file type a file chooser offers, as a name pattern with a description.
 */
public interface FileFilter {
    /**
     * The name pattern, e.g. "*.txt".
     */
    @NotNull
    String getPattern();

    @NotNull
    String getDescription();
}
