package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A candidate rename: the old path and the new path of a file or directory.
 */
public class RenamePair {

    @NotNull
    public final String from;
    @NotNull
    public final String to;

    public RenamePair(@NotNull String from, @NotNull String to) {
        this.from = from;
        this.to = to;
    }
}
