package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The two files of a comparison.
 */
public interface FileComparePair {
    @NotNull
    ComparedFile getFirst();

    @NotNull
    ComparedFile getSecond();
}
