/*
 * Keeps one instance, created when the class loads, that gathers library search paths. It starts
 * with the directory this class was loaded from; further paths are added through addPath.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps a list of library search paths, starting with the code location.
 */
public final class LibraryLoader {
    private static final Logger2 LOG = LoggerFactory.getLogger("q.libraryLoader");
    private static final LibraryLoader INSTANCE = new LibraryLoader();

    public static LibraryLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Paths are kept in the order they were added, and duplicates are kept.
     */
    private final List paths = new ArrayList();

    private LibraryLoader() {
        addCodeLocation();
    }

    public void addPath(@NotNull final File path) {
        this.paths.add(path);
    }

    /**
     * For a class loaded from a file, such as a jar, the parent directory is used; a directory
     * location is used as it is; a null location adds nothing.
     */
    private void addCodeLocation() {
        final File codeLocation = ClassUtils.getClassLocation(getClass());
        if (codeLocation == null) return;
        if (codeLocation.isFile()) {
            addPath(codeLocation.getParentFile());
        }
        else {
            addPath(codeLocation);
        }
    }
}
