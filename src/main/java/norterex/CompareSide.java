/*
 * Holds one side of a compare as an immutable kind, path and missing-file flag, with factories for
 * a ref, the working tree, the index and HEAD. Each factory and the constructor reject null
 * arguments with an IllegalArgumentException naming the argument's position, so the getters return
 * non-null values. Only ofRef lets the caller set allowMissing; the other three fix it to false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One side of a compare: the kind of version and the file.
 */
public class CompareSide {
    /**
     * Compared by identity against the shared constants of CompareSideKind.
     */
    private final CompareSideKind type;
    private final UnixPath file;
    /**
     * Read by writeSideToFile when the file does not exist in the chosen tree.
     */
    private final boolean allowMissing;

    /**
     * Builds a new kind for the ref on every call, so ref sides are told apart by their getRef
     * value rather than by identity.
     */
    public static CompareSide ofRef(@NotNull TextSource2 ref, @NotNull UnixPath file,
                                    boolean allowMissing) {
        if (ref == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else if (file == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            return new CompareSide(CompareSideKind.ofRef(ref), file, allowMissing);
        }
    }

    public static CompareSide ofWorkingTree(@NotNull UnixPath file) {
        if (file == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return new CompareSide(CompareSideKind.WORKING_TREE, file, false);
        }
    }

    public static CompareSide ofIndex(@NotNull UnixPath file) {
        if (file == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return new CompareSide(CompareSideKind.INDEX, file, false);
        }
    }

    public static CompareSide ofHead(@NotNull UnixPath file) {
        if (file == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return new CompareSide(CompareSideKind.HEAD, file, false);
        }
    }

    public CompareSide(@NotNull CompareSideKind type, @NotNull UnixPath file, boolean allowMissing) {
        if (type == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else if (file == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.type = type;
            this.file = file;
            this.allowMissing = allowMissing;
        }
    }

    @NotNull
    public CompareSideKind getType() {
        CompareSideKind ret = this.type;
        if (ret == null) {
            throw new IllegalStateException(String.format(
                    "@NotNull method must not return null"));
        }
        return ret;
    }

    @NotNull
    public UnixPath getFile() {
        UnixPath ret = this.file;
        if (ret == null) {
            throw new IllegalStateException(String.format(
                    "@NotNull method must not return null"));
        }
        return ret;
    }

    public boolean isAllowMissing() {
        return this.allowMissing;
    }
}
