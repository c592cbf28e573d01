package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A conflict found in the working tree.
 */
public interface ConflictInfo {
    /**
     * The conflicting file.
     */
    @NotNull
    WtScope getFile();
}
