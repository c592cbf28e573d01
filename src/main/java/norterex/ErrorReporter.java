package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Reports a settings or data file that could not be read; the caller goes on with empty
 * content.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    /**
     * The file exists but could not be read or parsed: the problem is logged and the file is
     * added to the set of broken files, so that the user can be told about it.
     */
    public static void report(@NotNull Exception e, @NotNull File file, @NotNull Logger2 log, @NotNull Set brokenFiles) {
        log.warn("Could not read " + file.getAbsolutePath() + ": " + e.getMessage(), e);
        brokenFiles.add(file);
    }

    /**
     * The file does not exist, as before it is first written; this is only logged.
     */
    public static void report(@NotNull FileNotFoundException e, @NotNull File file, @NotNull Logger2 log) {
        log.debug("File " + file.getAbsolutePath() + " not found, starting with empty content");
    }
}
