package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies of the collections an operation hands out, so that callers cannot change the
 * operation's own ones, and the pattern shared by several selected files.
 */
public final class CopyUtil {
    private CopyUtil() {
    }

    /**
     * A modifiable copy of the set, in its iteration order.
     */
    @NotNull
    public static <T> Set<T> copy(@NotNull Collection<? extends T> set) {
        return new LinkedHashSet<>(set);
    }

    /**
     * The files of the repository paths, in the order of the paths.
     */
    @NotNull
    public static List<File> copyAll(@NotNull List<UnixPath> paths, @NotNull RepositoryRoot repository) {
        final List<File> files = new ArrayList<>(paths.size());
        for (UnixPath path : paths) {
            files.add(repository.resolve(path));
        }
        return files;
    }

    /**
     * The pattern {@code *.ext} when several files are selected and all their names end with the
     * same extension, else null. A name that starts with its only dot, like ".project", has no
     * extension.
     */
    @Nullable
    public static String commonPattern(@NotNull Collection<? extends Changeset> files) {
        if (files.size() < 2) {
            return null;
        }
        String extension = null;
        for (Changeset file : files) {
            final String name = file.getName();
            final int dot = name.lastIndexOf('.');
            if (dot <= 0 || dot == name.length() - 1) {
                return null;
            }
            final String fileExtension = name.substring(dot);
            if (extension == null) {
                extension = fileExtension;
            } else if (!extension.equals(fileExtension)) {
                return null;
            }
        }
        return "*" + extension;
    }
}
