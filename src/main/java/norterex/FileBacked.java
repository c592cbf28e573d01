package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Something that stands for a file or directory on disk.
 */
public interface FileBacked {
    boolean exists();

    @NotNull
    File getFile();

    /**
     * Whether the tree may select the node that stands for this: only while its file exists.
     */
    default boolean isSelectable() {
        return exists();
    }
}
