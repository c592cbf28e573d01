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
}
