package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A change to a watched file or directory, with how deep below it the change may reach.
 */
public interface FileChangeEvent {
    @NotNull
    File getFile();

    @NotNull
    DepthLevel getKind();
}
